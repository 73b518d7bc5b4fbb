/*
 * Shows a capped preview of CheckBean members followed by exactly one "more" cell. getItemCount
 * and getItemViewType together decide how many member cells appear and where the more cell sits.
 * onCreateViewHolder inflates a layout based on the view type, and onBindViewHolder branches on
 * the holder class. Member cells show the name, the avatar and each item's exclusion flag. The
 * more cell reports taps to the listener and shows its icon according to deletable, which
 * setDeletable changes.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TextImageView

class MemberAdapter(
    private val context: Context,
    private val items: List<CheckBean>,
    private var deletable: Boolean,
    private val clickListener: RcyclerViewAdapter.OnItemClickListener<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These view type values are what onCreateViewHolder uses to choose between the more layout
     * and the member layout.
     */
    private val moreViewType = 1
    private val itemViewType = 0

    class MemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: TextImageView = view.findViewById(ViewIds.userIcon)
        val nameView: TextView = view.findViewById(ViewIds.userName)
        val exclusionView: ImageView = view.findViewById(ViewIds.exclusion)
    }

    class MoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val moreLayout: RelativeLayout = view.findViewById(ViewIds.moreRl)
        val exclusionView: ImageView = view.findViewById(ViewIds.exclusion)
    }

    // At most six members are shown, followed by a trailing "more" item
    override fun getItemCount(): Int {
        return if (items.size < 7) {
            items.size + 1
        } else 7
    }

    /**
     * The more cell is always the last position. With 3 items the count is 4: positions 0 to 2 are
     * members and position 3 (3 + 1 == 4) is more. With 10 items the count is 7: positions 0 to 5
     * show the first six members and position 6 is more, so items from index 6 on are never bound.
     * An empty list yields a single more cell.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.size >= 7) {
            if (position + 1 == 7) {
                moreViewType
            } else {
                itemViewType
            }
        } else {
            if (position + 1 == items.size + 1) {
                moreViewType
            } else {
                itemViewType
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Member holders are only created for positions below the member count, so items[position]
        // stays within range.
        if (holder is MemberViewHolder) {
            holder.nameView.text = items[position].name
            // Unlike the check list, an unflagged member hides the marker with GONE and frees its
            // space.
            holder.exclusionView.visibility = if (items[position].exclusion) {
                View.VISIBLE
            } else {
                View.GONE
            }
            loadAvatar(
                items[position].avatar,
                items[position].name,
                items[position].isOrg,
                holder.avatar
            )
        } else if (holder is MoreViewHolder) {
            // The tap reports the more cell's own position with an empty string as the item. That
            // position is 6 when the list is capped and items.size otherwise.
            setOnClickListenerWithTrigger(holder.moreLayout) {
                clickListener.onItemClicked(position, "")
            }
            // On the more cell this icon follows the adapter-wide deletable flag rather than any
            // member's exclusion value.
            holder.exclusionView.visibility = if (deletable) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == moreViewType) {
            val view = LayoutInflater.from(context).inflate(LayoutRes.itemMemberMore, parent, false)
            return MoreViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(LayoutRes.itemMember, parent, false)
            return MemberViewHolder(view)
        }

    }

    /**
     * Only the flag is stored and the adapter is not notified. The more cell's icon updates the
     * next time that cell is bound.
     */
    fun setDeletable(value: Boolean) {
        deletable = value
    }

    // Shows the avatar image if present, else a default icon (organizations get no name text)
    private fun loadAvatar(avatarId: String?, name: String, isOrg: Boolean, avatar: TextImageView) {
        // name is non-null here. As in the check list, a null or empty avatarId gives orgAvatar
        // with blank text for organizations and defaultAvatar with the name otherwise.
        avatarId?.let {
            if (avatarId.isNotEmpty()) {
                GlideImageLoader.displayCircleImage(context, avatarId, avatar)
                // Clearing the text stops a name from an earlier bind of this holder from being
                // drawn over the loaded image.
                avatar.text = ""
            } else {
                if (isOrg) {
                    avatar.setImageResource(DrawableRes.orgAvatar)
                    avatar.text = ""
                } else {
                    avatar.setImageResource(DrawableRes.defaultAvatar)
                    avatar.text = name
                }
            }
        } ?: run {
            if (isOrg) {
                avatar.setImageResource(DrawableRes.orgAvatar)
                avatar.text = ""
            } else {
                avatar.setImageResource(DrawableRes.defaultAvatar)
                avatar.text = name
            }
        }
    }
}
