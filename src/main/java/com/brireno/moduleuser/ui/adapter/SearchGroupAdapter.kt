/*
 * Lists organization groups returned by a search, showing each group's name with the first match
 * of the search keyword drawn in a fixed color. setSearchResults replaces the whole list and
 * stores the keyword at the same time, then redraws every row. onBindViewHolder reads both each
 * time a row is bound. Tapping a row opens SearchActivity for that group.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData
import com.brireno.moduleuser.ui.activity.organization.SearchActivity

class SearchGroupAdapter(private val context: Context) :
    RcyclerViewAdapter<SearchGroupAdapter.GroupViewHolder>() {

    /**
     * Exposes the constructor context so the click handler in onBindViewHolder can pass it on.
     */
    val mContext: Context get() = context

    private val items = mutableListOf<OrgInfoDtoData>()

    /**
     * A null or empty keyword leaves every name uncolored; it only changes through
     * setSearchResults.
     */
    private var keyword: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.user_item_search_group, parent, false)
        return GroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = items[position]
        // The plain name is set first so that a recycled row which showed a colored match before
        // is reset when this name has no match.
        holder.nameView.text = group.name
        holder.itemView.setOnClickListenerWithTrigger {
            // The group's id is passed twice, as the first and the fourth argument.
            SearchActivity.start(mContext, group.id, group.name, group.id)
        }
        
        // 处理关键字高亮
        keyword?.let { key ->
            if (key.isNotEmpty() && group.name.contains(key)) {
                val color: Int = Color.parseColor("#F35A58")
                val foregroundColorSpan = ForegroundColorSpan(color)
                val spannableString = SpannableString(group.name)
                // Only the first occurrence is colored and the match is case-sensitive. For
                // example, name "Sales Sales" with key "Sales" gives start 0 and end 5, so
                // characters 0 to 4 are colored.
                val start = group.name.indexOf(key)
                val end = start + key.length
                spannableString.setSpan(
                    foregroundColorSpan,
                    start,
                    end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                holder.nameView.text = spannableString
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * 设置搜索结果数据
     * @param list 搜索结果列表
     * @param keyword 搜索关键字，用于高亮显示
     */
    fun setSearchResults(list: List<OrgInfoDtoData>?, keyword: String?) {
        this.keyword = keyword
        // A null or empty list leaves the adapter with no rows. Otherwise the elements are copied
        // into items, so later changes to the caller's list do not reach the adapter.
        items.clear()
        if (!list.isNullOrEmpty()) {
            items.addAll(list)
        }
        // Every row is rebound, so the new keyword is applied to all visible rows and not only to
        // changed ones.
        notifyDataSetChanged()
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.user_tree_content)
    }
}
