/*
 * Shows home menu entries from a private mutable list as grid cells built from
 * item_layout_home_menu, and passes taps to an optional listener as position and item. An entry
 * whose id is "-1" always gets the fixed ic_menu_all icon. Other entries get the default icon when
 * they have none, and an icon loaded through GlideImageLoader otherwise. The row count and each
 * bind read the same items list, so positions refer to the same entries in both.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.AppItem

class HomeMenuAdapter(val mContext: Context) :
    RcyclerViewAdapter<HomeMenuAdapter.HomeMenuViewHolder>() {
    /**
     * While this is null, taps on cells do nothing.
     */
    private var itemClickListener: RcyclerViewAdapter.OnItemClickListener<AppItem>? = null

    private val items = mutableListOf<AppItem>()

    override fun onBindViewHolder(holder: HomeMenuViewHolder, position: Int) {
        val appItem = items.get(position)
        holder.bind(appItem)

        holder.itemView.setOnClickListenerWithTrigger {
            // The item is read from items when the tap happens, using the position from the last
            // bind, so the listener gets whatever entry is at that index at that moment.
            itemClickListener?.onItemClicked(position, items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeMenuViewHolder {
        val itemView = LayoutInflater.from(mContext)
            .inflate(R.layout.item_layout_home_menu, parent, false)
        return HomeMenuViewHolder(itemView)
    }

    inner class HomeMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! assertions make building the holder throw if the layout lacks either id.
         */
        private val iconView = itemView.findViewById<ImageView>(R.id.avatar_iv)!!
        private val nameView = itemView.findViewById<TextView>(R.id.name_tv)!!

        fun bind(appItem: AppItem) {
            // "-1" marks the entry that opens the full app list
            if (TextUtils.equals(appItem.id, "-1")) {
                iconView.setImageResource(R.mipmap.ic_menu_all)
            } else {
                val icon = appItem.icon
                // A null or empty icon skips Glide and shows the default image directly.
                if (icon.isNullOrEmpty()) {
                    iconView.setImageResource(R.mipmap.bg_app_item_default)
                } else {
                    GlideImageLoader.displayImage(
                        mContext, icon, iconView,
                        R.mipmap.bg_app_item_default
                    )
                }
            }
            // The name is set for every entry, including the "-1" entry.
            nameView.text = appItem.name
        }
    }
}
