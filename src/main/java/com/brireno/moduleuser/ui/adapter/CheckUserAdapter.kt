/*
 * Shows a list of CheckBean users in a RecyclerView and, while editable is true, adds one trailing
 * row for adding a user. getItemCount and getItemViewType together make the last position the add
 * row. onCreateViewHolder inflates the matching layout, and onBindViewHolder fills each row and
 * sends delete and add taps to the ItemActionListener. The caller owns users and editable, and
 * rows refresh only when the caller issues a notify call after changing either.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import app.user.listener.ItemActionListener
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TextImageView

class CheckUserAdapter(private val context: Context, val users: MutableList<CheckBean>, var editable: Boolean,
                       private val listener: ItemActionListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var normalViewType = 0
    private val addViewType = 1

    override fun getItemCount(): Int {
        // Editable mode adds one row past the data: with 3 users the list shows 4 rows, and the
        // fourth is the add row.
        return if (editable) {
            users.size + 1
        } else {
            users.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position equal to users.size is the add row. That position exists only when
        // editable adds it, so in read-only mode every row is a user row.
        return if (position + 1 == users.size + 1) {
            addViewType
        } else {
            normalViewType
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is UserViewHolder) {
            holder.nameView.text = users[position].name
            loadAvatar(users[position].avatar, users[position].name, users[position].isOrg, holder.iconView)
            if (editable) {
                holder.deleteIv.visibility = View.VISIBLE
            } else {
                holder.deleteIv.visibility = View.GONE
            }
            // The tap reports the position given at bind time, so the listener has to index users
            // with it.
            holder.deleteIv.setOnClickListenerWithTrigger {
                listener.onDeleteItemClick(position)
            }
        } else if (holder is AddViewHolder) {
            holder.addLl.setOnClickListenerWithTrigger {
                listener.onAddItemClick()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == normalViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_check_user, parent, false)
            return UserViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_check_user_add, parent, false)
            return AddViewHolder(view)
        }
    }

    /**
     * A non-empty avatar loads as a circle image with no overlay text. A null or empty one falls
     * back to the org drawable for organisations, or to the default drawable with the name drawn
     * over it.
     */
    private fun loadAvatar(avatar: String?, name: String?, isOrg: Boolean, view: TextImageView){
        if (avatar != null) {
            if (!avatar.isEmpty()) {
                GlideImageLoader.displayCircleImage(context, avatar, view)
                view.text = ""
            } else if(isOrg) {
                view.setImageResource(R.drawable.ic_org_avatar)
                view.text = ""
            } else {
                view.setImageResource(R.drawable.ic_default_avatar)
                view.text = name
            }
        } else if (isOrg) {
            view.setImageResource(R.drawable.ic_org_avatar)
            view.text = ""
        } else {
            view.setImageResource(R.drawable.ic_default_avatar)
            view.text = name
        }
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: TextImageView = itemView.findViewById(R.id.icon)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val deleteIv: ImageView = itemView.findViewById(R.id.deleteIv)
    }

    class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addLl: LinearLayout = itemView.findViewById(R.id.addLl)
    }
}
