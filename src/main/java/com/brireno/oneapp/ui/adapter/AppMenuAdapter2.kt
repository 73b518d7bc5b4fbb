/*
 * Shows app menu entries in a RecyclerView, each with an icon, a name and an optional "new" badge,
 * and passes taps to an OnAppClickListener. The adapter keeps one backing list, which updateData
 * empties and refills in place before redrawing everything. For each row, bind chooses the icon
 * source, the badge visibility and the click handler for one AppItem. A tap marks the item
 * checked, so later binds keep its badge hidden. When a keyword is set, its first match in the
 * name is coloured.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.AppItem

class AppMenuAdapter2(
    val context: Context,
    list: MutableList<AppItem>,
    private val listener: OnAppClickListener,
    private var keyword: String? = null,
    private val showNewTag: Boolean = true

) :
    RecyclerView.Adapter<AppMenuAdapter2.AppViewHolder>() {
    /**
     * Both fields point at the list passed in, not at copies, so a change made through one is seen
     * through the other and by the caller that holds that list.
     */
    private val allItems = list
    private var items = list

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        // Indexing allItems agrees with getItemCount because allItems is the same list object as
        // items.
        holder.bind(allItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        // The layout is chosen by skin when a holder is created, and a reused holder keeps the
        // layout it was created with.
        val view =
            LayoutInflater.from(context).inflate(if (Configuration.isNewYearSkin()) R.layout.item_new_menu_v2 else R.layout.item_new_menu, parent, false)
        return AppViewHolder(view)
    }

    inner class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.appItemIv)
        private val nameView: TextView = itemView.findViewById(R.id.appItemTv)
        val newTag: ImageView = itemView.findViewById(R.id.newIv)

        fun bind(appItem: AppItem) {
            // id "-1" marks the "all" menu entry
            if (TextUtils.equals(appItem.id, "-1")) {
                if (Configuration.isNewYearSkin()){
                    iconView.setImageResource(R.mipmap.ic_menu_all_v2)
                }else{
                    iconView.setImageResource(R.mipmap.ic_menu_all)
                }
            } else {
                // An item with no icon URL gets the default picture directly. Otherwise Glide
                // loads the URL, and the default picture is passed along too.
                if (appItem.icon.isNullOrEmpty()) {
                    iconView.setImageResource(R.mipmap.bg_app_item_default)
                } else {
                    GlideImageLoader.displayImage(
                        context,
                        appItem.icon,
                        iconView,
                        R.mipmap.bg_app_item_default
                    )
                }
            }
            nameView.text = appItem.name
            if (Configuration.isNewYearSkin()){
                nameView.setTextColor(ContextCompat.getColor(context, R.color.common_color_white))
            }


            // The badge appears only when the adapter allows badges, the item is not yet checked
            // and the item asks for one. INVISIBLE rather than GONE keeps the badge's space in the
            // layout.
            if (showNewTag && !appItem.isCheck && appItem.showTag) {
                newTag.visibility = View.VISIBLE
            } else {
                newTag.visibility = View.INVISIBLE
            }
            // The listener runs before isCheck is set, so it still sees the item as it was before
            // this tap. The badge on the "-1" entry is not hidden here even when it is visible.
            itemView.setOnClickListenerWithTrigger {
                listener.onAppClick(0, appItem)
                if (newTag.visibility == View.VISIBLE && appItem.id != "-1") {
                    newTag.visibility = View.INVISIBLE
                }
                appItem.isCheck = true
            }

            if (!keyword.isNullOrEmpty()) {
                // Only the first match is coloured. For example, the name "Mail Box" with keyword
                // "Box" gives indexOf 5, so characters 5 to 8 are coloured.
                if (appItem.name.contains(keyword!!)) {
                    val valueSpan = SpannableString(appItem.name)
                    valueSpan.setSpan(
                        ForegroundColorSpan(Color.parseColor("#F35A58")), appItem.name.indexOf(
                            keyword!!
                        ), appItem.name.indexOf(
                            keyword!!
                        ) + keyword!!.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    nameView.text = valueSpan
                }
            }
        }
    }

    /**
     * The shared list is refilled in place, and every row is redrawn because no changed range is
     * reported.
     */
    fun updateData(data: List<AppItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    interface OnAppClickListener {
        fun onAppClick(pos: Int, app: AppItem)
    }
}
