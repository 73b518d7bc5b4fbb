/*
 * Renders CheckBean entries as rows with an avatar, a name, an optional path, an exclusion marker,
 * replace and delete buttons, and a divider. Row actions go to an OnCheckBeanClickListener.
 * onBindViewHolder combines per-item data with the adapter-wide editMode flag, which only
 * setEditMode changes. The shared loadAvatar helper picks between a loaded image and a local
 * fallback. Tapping a row opens details only for non-organization entries.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.TextImageView

/**
 * items is read by index and never changed here. clickListener receives every row action: replace,
 * delete and detail.
 */
class CheckBeanAdapter(
    val context: Context,
    val items: List<CheckBean>,
    val clickListener: OnCheckBeanClickListener
) : RecyclerView.Adapter<CheckBeanAdapter.CheckBeanViewHolder>() {

    interface OnCheckBeanClickListener {
        fun onReplace(checkBean: CheckBean, position: Int)
        fun onDelete(checkBean: CheckBean, position: Int)
        fun onDetail(checkBean: CheckBean)
    }

    class CheckBeanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: TextImageView = view.findViewById(ViewIds.userIcon)
        val nameView: TextView = view.findViewById(ViewIds.userName)
        val pathView: TextView = view.findViewById(ViewIds.userPath)
        val exclusionView: ImageView = view.findViewById(ViewIds.exclusion)
        val itemLayout: RelativeLayout = view.findViewById(ViewIds.itemRl)
        val lineView: View = view.findViewById(ViewIds.line)
        val deleteView: ImageView = view.findViewById(ViewIds.deleteIv)
        val replaceView: ImageView = view.findViewById(ViewIds.replaceIv)
    }

    override fun onBindViewHolder(holder: CheckBeanViewHolder, position: Int) {
        holder.nameView.text = items[position].name
        loadAvatar(
            items[position].avatar,
            items[position].name,
            items[position].isOrg,
            holder.avatar
        )
        // Delete and replace buttons follow editMode as it stands at bind time, so a row shows the
        // mode of its most recent bind.
        if (editMode) {
            holder.deleteView.visibility = View.VISIBLE
            holder.replaceView.visibility = View.VISIBLE
        } else {
            holder.deleteView.visibility = View.GONE
            holder.replaceView.visibility = View.GONE
        }
        // The path row collapses entirely when the path is empty, so entries without a path take
        // less height.
        if (items[position].path.isNotEmpty()) {
            holder.pathView.text = items[position].path
            holder.pathView.visibility = View.VISIBLE
        } else {
            holder.pathView.visibility = View.GONE
        }
        // INVISIBLE rather than GONE keeps the marker's space reserved, so marked and unmarked
        // rows keep the same layout.
        holder.exclusionView.visibility = if (items[position].exclusion) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // Replace and delete hand back the item together with its bind-time position. For example,
        // the third row reports position 2.
        setOnClickListenerWithTrigger(holder.replaceView) {
            clickListener.onReplace(items[position], position)
        }
        setOnClickListenerWithTrigger(holder.deleteView) {
            clickListener.onDelete(items[position], position)
        }
        // Organization rows never reach onDetail. A long toast is shown instead.
        setOnClickListenerWithTrigger(holder.itemLayout) {
            if (items[position].isOrg) {
                Toast.makeText(context, "组织架构不能查看详情", Toast.LENGTH_LONG).show()
            } else {
                clickListener.onDetail(items[position])
            }
        }
        // With 4 items, positions 0 to 2 show the divider and position 3 hides it.
        if (position < items.size - 1) {
            holder.lineView.visibility = View.VISIBLE
        } else {
            holder.lineView.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckBeanViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes.itemCheckBean, parent, false)
        return CheckBeanViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Changing the flag does not notify the adapter. Rows already on screen switch their buttons
     * only when they are bound again.
     */
    private var editMode = false
    fun setEditMode(value: Boolean) {
        editMode = value
    }

    // Shows the avatar image if present, else a default icon (organizations get no name text)
    private fun loadAvatar(avatarId: String?, name: String?, isOrg: Boolean, avatar: TextImageView) {
        // A null avatarId and an empty one fall through to the same fallback. Organizations get
        // orgAvatar with blank text, and everyone else gets defaultAvatar with the name as text.
        avatarId?.let {
            if (avatarId.isNotEmpty()) {
                GlideImageLoader.displayCircleImage(context, avatarId, avatar)
                // Clearing the text stops a name set when this holder showed an earlier row from
                // staying over the loaded image.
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
