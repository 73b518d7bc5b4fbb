/*
 * Displays up to six people from a list owned by the caller, followed by a last tile that asks the
 * listener for more. getItemCount decides how many slots there are. onBindViewHolder treats the
 * last slot as that tile and each earlier slot as a person. Tapping a person removes it from the
 * shared list and redraws the whole adapter, so the caller's list changes too.
 */
package com.brireno.modulecommand.ui.task

import android.app.Activity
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

class PersonAdapter(
    private val context: Activity,
    private val persons: MutableList<CheckBean>,
    private val onMoreClickListener: OnMoreClickListener
) : RecyclerView.Adapter<PersonAdapter.PersonViewHolder>() {
    /**
     * An empty list shows nothing, not even the tile. Otherwise one slot is added for the tile,
     * capped at 7: 3 people give 4 slots (tile at position 3), and 10 people give 7, so only the
     * first six are shown.
     */
    override fun getItemCount(): Int {
        return when {
            persons.size == 0 -> {
                0
            }
            persons.size > 6 -> {
                7
            }
            else -> {
                persons.size + 1
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonViewHolder {
        val root = LayoutInflater.from(context).inflate(R.layout.modulecommand_item_person, null, false)
        return PersonViewHolder(root)
    }

    override fun onBindViewHolder(holder: PersonViewHolder, position: Int) {
        // Views are recycled, so each branch resets the delete icon, the avatar text and the click
        // listener that the other branch may have set.
        if (position == itemCount - 1) {
            holder.titleView.text = "更多"
            holder.deleteView.visibility = View.INVISIBLE
            holder.avatarView.setImageResource(R.drawable.icon_more)
            holder.avatarView.text = ""
            holder.itemView.setOnClickListener {
                onMoreClickListener.onMoreClick()
            }
        } else {
            holder.deleteView.visibility = View.VISIBLE
            val p = persons[position]
            holder.titleView.text = p.name
            if (p.avatar.isNullOrEmpty()) {
                holder.avatarView.text = p.name
                holder.avatarView.setImageResource(R.drawable.bg_circle_avatar)
            } else {
                GlideImageLoader.displayCircleImage(
                    context,
                    p.avatar ?: "",
                    holder.avatarView,
                    R.drawable.bg_circle_avatar
                )
                holder.avatarView.text = ""
            }

            holder.itemView.setOnClickListener {
                persons.remove(p)
                notifyDataSetChanged()
            }

        }
    }

    interface OnMoreClickListener {
        fun onMoreClick()
    }

    inner class PersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes a row layout that lacks one of these ids fail as soon as the holder is
         * created.
         */
        val avatarView = itemView.findViewById<TextImageView>(R.id.avatarIV)!!
        val deleteView = itemView.findViewById<ImageView>(R.id.deleteIv)!!
        val titleView = itemView.findViewById<TextView>(R.id.nameTv)!!
    }

}
