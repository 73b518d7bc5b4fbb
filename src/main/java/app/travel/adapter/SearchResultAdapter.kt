/*
 * Shows search results as cards, highlighting the search keyword in each title and turning the
 * category code into its label. Callers fill the backing list page by page through refreshData or
 * appendData, where page 1 replaces the contents and later pages append, after which the whole
 * list is redrawn. setKeyword should be called before that redraw so bind sees the current
 * keyword. Card taps go to one listener.
 */
package app.travel.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.resource.model.ResourceCategory
import app.travel.IdRes
import app.travel.LayoutIds
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduletravel.net.data.SearchData

/**
 * 搜索结果适配器
 */
class SearchResultAdapter(private val context: Context
                        ,private val items:ArrayList<SearchData>):RcyclerViewAdapter<SearchResultAdapter.SearchResultViewHolder>() {

    private var itemClickListener:OnItemClickListener<SearchData>? = null
    /**
     * Null or empty means titles are shown without highlighting.
     */
    private var keyword:String? = null //搜索关键字

    override fun onBindViewHolder(holder: SearchResultViewHolder, position: Int) {
        holder.bind(items[position])

    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchResultViewHolder {
        val itemView = LayoutInflater.from(context).inflate(LayoutIds.itemSearchResult, parent, false)
        return SearchResultViewHolder(itemView)
    }

    /**
     * An empty page 1 clears the list; an empty later page leaves it unchanged but still triggers
     * a full redraw.
     */
    fun refreshData(items:List<SearchData>,page:Int) {
        if(page==1) {
            this.items.clear()
            this.items.addAll(items)
        } else {
            if(items.isNotEmpty()) {
                this.items.addAll(items)
            }
        }
        notifyDataSetChanged()
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }

    /**
     * Gives the same result as refreshData for every input, since appending an empty list leaves
     * the items unchanged.
     */
    fun appendData(items:List<SearchData>,page: Int) {
        if(page == 1) {
            this.items.clear()
            this.items.addAll(items)
        } else {
            this.items.addAll(items)
        }
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: OnItemClickListener<SearchData>) {
        itemClickListener = listener
    }

    inner class SearchResultViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val titleView:TextView = itemView.findViewById(IdRes.titleTv)
        private val typeView:TextView = itemView.findViewById(IdRes.typeTv)
        private val synopsisView:TextView = itemView.findViewById(IdRes.synopsisTv)
        private val industryView:TextView = itemView.findViewById(IdRes.industryTv)
        private val natureView: TextView = itemView.findViewById(IdRes.natureTv)
        private val container: ConstraintLayout = itemView.findViewById(IdRes.searchCl)

        fun bind(item:SearchData) {
            if(keyword.isNullOrEmpty()) {
                titleView.text = item.resourceName
            } else {
                // 高亮标题中的搜索关键字
                val ssb = SpannableString(item.resourceName)
                // Only the first occurrence is coloured, and the match is case-sensitive. Example:
                // keyword "ab" in title "xabab" gives start 1 and end 3, colouring characters 1
                // and 2.
                if(item.resourceName.indexOf(keyword!!) >= 0 ) {
                    val span = ForegroundColorSpan(Color.parseColor("#4FB394"))
                    val start = item.resourceName.indexOf(keyword!!)
                    // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the span's start would take
                    // the colour, while text inserted at its end would not.
                    ssb.setSpan(span,start,start.plus(keyword!!.length) ,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    titleView.text = ssb
                } else
                    titleView.text = item.resourceName
            }

            // Any type value other than the three category codes leaves the type label empty.
            typeView.text = when(item.type) {
                ResourceCategory.OneResource.code -> ResourceCategory.OneResource.label
                ResourceCategory.TwoResource.code -> ResourceCategory.TwoResource.label
                ResourceCategory.ThreeResource.code -> ResourceCategory.ThreeResource.label
                else -> ""
            }

            synopsisView.text = "简介: ${item.description}"
            industryView.text = "所属行业: ${item.trade}"
            natureView.text = "企业性质: ${item.property}"

            container.setOnClickListenerWithTrigger {
                // The position argument is always 0, so listeners must rely on the passed item
                // rather than the index.
                itemClickListener?.onItemClicked(0,item)
            }
        }
    }
}
