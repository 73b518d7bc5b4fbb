/*
 * Shows a fixed list of app entries as RecyclerView cells, each with an icon and a name, and opens
 * the tapped entry through AppLauncher. The cell layout is chosen from
 * Configuration.isNewYearSkin() each time a view holder is created, and the view holder then looks
 * up avatar_iv and name_tv in it. Binding fills the cell's views and attaches the click handler in
 * the same call, so the handler always belongs to the entry last bound into that cell.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.Configuration
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.ui.app.AppLauncher

class AppMenuAdapter(val mContext: Context, val appItems: List<AppItem>) :
    RecyclerView.Adapter<AppMenuAdapter.AppMenuViewHolder>() {


    override fun onBindViewHolder(holder: AppMenuViewHolder, position: Int) {
        holder.bind(appItems.get(position))

        holder.itemView.setOnClickListenerWithTrigger {
            // The lambda keeps the position from this bind call, so a tap opens the entry at that
            // index in appItems.
            AppLauncher.openApp(mContext, appItems.get(position))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppMenuViewHolder {
        // The skin is checked for every new view holder, so cells created before and after a skin
        // change can use different layouts.
        val inflateViewId:Int = if(Configuration.isNewYearSkin()){
            R.layout.item_layout_home_menu_v2
        }else{
            R.layout.item_layout_home_menu
        }
        return AppMenuViewHolder(
            LayoutInflater.from(mContext)
                .inflate(inflateViewId, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return appItems.size
    }

    inner class AppMenuViewHolder : RecyclerView.ViewHolder {
        private val iconView: ImageView
        private val nameView: TextView

        constructor(itemView: View) : super(itemView) {
            // The !! assertions throw while the holder is being built if the chosen layout lacks
            // either id.
            iconView = itemView.findViewById<ImageView>(R.id.avatar_iv)!!
            nameView = itemView.findViewById<TextView>(R.id.name_tv)!!
        }

        fun bind(appItem: AppItem) {
            GlideImageLoader.displayImage(
                mContext,
                appItem.icon ?: "",
                iconView,
                R.mipmap.bg_app_item_default
            )
            nameView.text = appItem.name
        }
    }
}
