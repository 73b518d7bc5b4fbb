/*
 * Lists news items fetched from the server page by page and highlights a search keyword in titles.
 * Loading and paging come from BaseListAdapter: it asks getObservable for each page, and rows are
 * bound from the inherited mDatas. search stores a keyword and calls the inherited refresh, so
 * later page requests carry it as a title filter. updateList instead replaces the rows and the
 * keyword directly, without a request. Each row shows the subject, an optional author, a formatted
 * date and a label, and opens the item's link in the routed web page.
 */
package com.brireno.oneapp.ui.adapter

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
import com.google.gson.JsonObject
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.oneapp.R
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.News
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.MediaType

class NewsAdapter(context: Context, pageSize: Int = 15, autoRefresh: Boolean = true) :
    BaseListAdapter<News, NewsAdapter.NewsViewHolder>(context, false) {
    private var token: String = SharePreHelper.getInstance().getTextData("_LtpaToken") ?: ""
    var keyword: String = ""
        private set
    /**
     * Sent as "size" with every page request.
     */
    private val pageSize: Int = pageSize

    init {
        if (token.isEmpty()) {
            token = "null"
        }
        // Passing false leaves the first load to a later refresh, search or updateList call.
        if (autoRefresh) {
            refresh(null)
        }
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        holder.init(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_new_list, parent, false)
        return NewsViewHolder(view)
    }

    /**
     * Builds the JSON body for one page: ordered by publishTime with orderBy "down", the page
     * number as current, pageSize as size and a fixed orgId. The title filter is added only for a
     * non-empty keyword. The token is read from preferences again here, so a value saved after
     * construction is used. It may be null.
     */
    override fun getObservable(page: Int): Observable<ResponseModel<ResponseModelPage<News>>> {
        val token = SharePreHelper.getInstance().getTextData("_LtpaToken")
        val param = JsonObject()
        param.addProperty("orderByType", "publishTime")
        param.addProperty("current", page)
        param.addProperty("size", pageSize)
        param.addProperty("orgId", "140dd49216866ff0cef2a8f44b49c789")
        param.addProperty("orderBy", "down")
        if (keyword.isNotEmpty()) {
            param.addProperty("title", keyword)
        }
        val body = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            param.toString()
        )
        return DataManager.getInstance(mContext).getNews(token, body)
    }

    /**
     * Replaces the rows and the keyword in one step. A null keyword becomes empty, which turns off
     * both highlighting and the title filter. A null or empty list leaves the adapter empty.
     */
    fun updateList(list: List<News>?, keyword: String?) {
        mDatas.clear()
        this.keyword = keyword ?: ""
        if (!list.isNullOrEmpty()) {
            mDatas.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * The keyword is set before refresh so that the request built by getObservable carries it.
     */
    fun search(key: String) {
        keyword = key
        refresh(null)
    }

    inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        private val labelTv: TextView = itemView.findViewById(R.id.labelTv)
        private val nameTv: TextView = itemView.findViewById(R.id.nameTv)
        private val dateTv: TextView = itemView.findViewById(R.id.dateTv)
        private val line: View = itemView.findViewById(R.id.line)

        fun init(pos: Int) {
            val data = mDatas[pos]
            titleTv.text = data.subject
            titleTv.maxLines = 1
            // The author view is set visible or gone on every bind because holders are reused for
            // other rows.
            if (data.author.isNullOrEmpty()) {
                nameTv.visibility = View.GONE
            } else {
                nameTv.visibility = View.VISIBLE
                nameTv.text = data.author
            }
            try {
                // If isTimes or formatDate throws on the publish time, the date is blanked and the
                // label is made INVISIBLE, keeping its space, instead of GONE. A null publishTime
                // is passed to isTimes as an empty string but to formatDate as it is.
                labelTv.visibility = if (TimeFomateUtils.isTimes(data.publishTime ?: "", 3)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                dateTv.text = TimeFomateUtils.formatDate(data.publishTime)
            } catch (e: Exception) {
                dateTv.text = ""
                labelTv.visibility = View.INVISIBLE
            }
            itemView.setOnClickListenerWithTrigger {
                ARouter.getInstance().navigation(WebProvider::class.java)
                    ?.jumpToWeb(mContext, "详情", data.link)
            }

            if (keyword.isNotEmpty()) {
                // Only the first match in the one-line title is coloured. For example, the subject
                // "Weekly news roundup" with keyword "news" gives indexOf 7, so characters 7 to 11
                // are coloured.
                if (data.subject != null && data.subject?.contains(keyword)!!) {
                    val value = data.subject ?: ""
                    val valueSpan = SpannableString(value)
                    valueSpan.setSpan(
                        ForegroundColorSpan(Color.parseColor("#F35A58")), value.indexOf(
                            keyword
                        ), value.indexOf(
                            keyword
                        ) + keyword.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    titleTv.text = valueSpan
                }


            }
        }
    }
}
