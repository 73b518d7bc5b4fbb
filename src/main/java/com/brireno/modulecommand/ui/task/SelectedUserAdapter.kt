/*
 * Lists selected users as rows with an avatar, a name, an optional path, a replace button and a
 * delete button. The replace button hands the item and its bound position to the caller's
 * listener. The delete button removes the row from the shared list itself and redraws everything.
 * A divider separates the rows and is left off the last one.
 */
package com.brireno.modulecommand.ui.task

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TextImageView
import com.brireno.modulecommand.R

class SelectedUserAdapter(
    private val context: Context,
    val list: MutableList<CheckBean>,
    val click: OnItemClickListener
) :
    RecyclerView.Adapter<SelectedUserAdapter.UserViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(checkBean: CheckBean, position: Int)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        val itemBean = list[position]
        holder.nameView.text = itemBean.name

        if (itemBean.path.isNotEmpty()) {
            holder.pathView.text = itemBean.path
            holder.pathView.visibility = View.VISIBLE
        } else {
            holder.pathView.visibility = View.GONE
        }

        // The listener receives the position captured at bind time, which is refreshed whenever a
        // deletion here rebinds all rows.
        holder.replaceView.setOnClickListener {
            click.onItemClick(itemBean, position)
        }

        holder.deleteView.setOnClickListener {
            // A full refresh, rather than removing a single item, rebinds every row, so the new
            // last row hides its divider and later rows pick up their shifted positions.
            list.removeAt(position)
            notifyDataSetChanged()
        }

        // With 3 items, positions 0 and 1 show the divider and position 2 hides it.
        if (position < list.size - 1) {
            holder.divider.visibility = View.VISIBLE
        } else {
            holder.divider.visibility = View.GONE
        }


        // Without an avatar URL, the name is drawn as text on the circle background. With one, the
        // image is loaded and any text left over from a recycled row is cleared.
        if (itemBean.avatar.isNullOrEmpty()) {
            holder.avatarView.text = itemBean.name
            holder.avatarView.setImageResource(R.drawable.bg_circle_avatar)
        } else {
            GlideImageLoader.displayCircleImage(
                context,
                itemBean.avatar ?: "",
                holder.avatarView,
                R.drawable.bg_circle_avatar
            )
            holder.avatarView.text = ""
        }

    }

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.modulecommand_item_user, parent, false)
        return UserViewHolder(view)
    }


    class UserViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatarView: TextImageView = view.findViewById(R.id.userIcon)
        val nameView: TextView = view.findViewById(R.id.userName)
        val pathView: TextView = view.findViewById(R.id.userPath)
        val divider: View = view.findViewById(R.id.line)
        val deleteView: ImageView = view.findViewById(R.id.deleteIv)
        val replaceView: ImageView = view.findViewById(R.id.replaceIv)
    }
}
