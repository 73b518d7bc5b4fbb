/*
 * Pages through official documents from a server and shows each one in a RecyclerView row with its
 * title, drafter, publication year-month and day, and a label image. The constructor reads a
 * stored token and can call refresh at once. getObservable turns a page number plus the current
 * keyword into a JSON body that is sent with that token. The same keyword, set by search or
 * updateData, also marks its match in red in each bound title. Tapping a row opens the item's link
 * through the routed WebProvider.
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
import android.widget.ImageView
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
import com.brireno.oneapp.net.data.OfficialDocument
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import java.text.SimpleDateFormat
import java.util.Date

/**
 * pageSize is sent as the size of every page request. With loadOnCreate false, nothing is
 * requested until refresh or search runs.
 */
class OfficialDocumentAdapter(context: Context, private val pageSize: Int = 15,
                         loadOnCreate: Boolean = true) :
    BaseListAdapter<OfficialDocument, OfficialDocumentAdapter.OfficialDocumentViewHolder>(context, false) {

    private var useV2Layout = false

    private var ltpaToken = ""

    /**
     * getObservable uses this as the title filter and the view holder uses it for highlighting.
     * Only updateData and search change it.
     */
    var searchKeyword: String = ""
        private set

    /**
     * Parses publishtime. The two formats below split the parsed instant into year-month text and
     * day-of-month text.
     */
    val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    val monthFormat = SimpleDateFormat("yyyy-MM")
    val dayFormat = SimpleDateFormat("dd")

    init {
        ltpaToken = SharePreHelper.getInstance().getTextData("_LtpaToken")
        // Without a stored token the literal "null" is sent
        if (ltpaToken.isNullOrEmpty()) {
            ltpaToken = "null"
        }

        if (loadOnCreate) {
            refresh(null)
        }
    }

    /**
     * Builds one page request that always orders by publishTime "down", sends an empty fdMainDept,
     * and adds a title filter only when a keyword is set, so an empty keyword lists every
     * document. The body goes out as UTF-8 JSON together with ltpaToken.
     */
    override fun getObservable(page: Int): Observable<ResponseModel<ResponseModelPage<OfficialDocument>>> {
        val param = JsonObject()

        param.addProperty("orderByType", "publishTime")
        param.addProperty("current", page)
        param.addProperty("size", pageSize)
        param.addProperty("orderBy", "down")
        param.addProperty("fdMainDept", "")
        if (searchKeyword.isNotEmpty()) {
            param.addProperty("title", searchKeyword)
        }

        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), param.toString())

        return DataManager.getInstance(mContext).getOfficialDocumentPageWithCookie(ltpaToken, body)
    }

    override fun onBindViewHolder(holder: OfficialDocumentViewHolder, position: Int) {
        holder.init(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfficialDocumentViewHolder {
        return OfficialDocumentViewHolder(LayoutInflater.from(mContext).inflate(
            if (useV2Layout) {
                R.layout.item_offcial_document_list_v2
            } else {
                R.layout.item_offcial_document_list
            }, parent, false))
    }


    /**
     * Replaces all rows and the keyword in one step. A null keyword becomes empty, so nothing is
     * highlighted, and a null or empty list leaves the adapter with no rows.
     */
    fun updateData(list: List<OfficialDocument>?, keyword: String? = null) {
        mDatas.clear()
        searchKeyword = keyword ?: ""

        if (!list.isNullOrEmpty()) {
            mDatas.addAll(list)
        }
        notifyDataSetChanged()
    }

    /**
     * The keyword is set before refresh so that the reload carries it as the title filter.
     */
    fun search(key: String) {
        searchKeyword = key
        refresh(null)
    }

    inner class OfficialDocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.titleTv)
        private val labelImage: ImageView = itemView.findViewById(R.id.labelIv)
        private val nameView: TextView = itemView.findViewById(R.id.nameTv)
        private val dateView: TextView = itemView.findViewById(R.id.dateTv)
        private val dayView: TextView = itemView.findViewById(R.id.dayTv)
        private val dividerLine: View = itemView.findViewById(R.id.line)

        /**
         * Each branch sets text or visibility explicitly, because a recycled holder still shows
         * the state of its previous row.
         */
        fun init(position: Int) {
            val item = mDatas[position]
            titleView.text = item.subject
            val drafter = item.drafter
            if (drafter.isNullOrEmpty()) {
                nameView.visibility = View.GONE
            } else {
                nameView.visibility = View.VISIBLE
                nameView.text = drafter.toString()
            }
            dividerLine.visibility = if (position == mDatas.size - 1) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // With no publish time the label is hidden. Otherwise it shows when
            // TimeFomateUtils.isTimes accepts the time with argument 3.
            val publishTime = item.publishtime
            if (publishTime == null) {
                labelImage.visibility = View.GONE
            } else {
                labelImage.visibility = if (TimeFomateUtils.isTimes(publishTime, 3)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }


            // A null or unparsable publishtime leaves time null, so the !! in each block below
            // throws, its catch runs, and both date views are cleared. For a time in yyyy-MM-dd
            // HH:mm form, dateView gets the yyyy-MM part and dayView the two-digit day.
            val time = try { dateTimeFormat.parse(item.publishtime).time } catch (e: Exception) { null }
            try {
                dateView.text = monthFormat.format(Date(time!!)).toString()
            } catch (e: Exception) {
                dateView.text = ""
            }
            try {

                dayView.text = dayFormat.format(Date(time!!)).toString()
            } catch (e: Exception) {
                dayView.text = ""
            }
            itemView.setOnClickListenerWithTrigger {
                ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(
                    mContext, "详情",
                    item.link
                )
            }

            // Highlight the first occurrence of the search keyword in the title
            if (searchKeyword.isNotEmpty() && item.subject.isNullOrEmpty().not() && item.subject!!.contains(searchKeyword)) {
                // The match is case-sensitive and only the first occurrence is colored. For
                // example, subject "ab key cd" with keyword "key" spans indexes 3 to 6. Titles
                // without a match keep the plain text set above.
                val style = SpannableString(item.subject!!)
                style.setSpan(
                    ForegroundColorSpan(Color.parseColor("#F35A58")),
                    item.subject!!.indexOf(searchKeyword),
                    item.subject!!.indexOf(searchKeyword) + searchKeyword.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                titleView.text = style
            }
        }
    }
}
