/*
 * Binds each feedback list row through BaseRecycleAdapter's initContent hook, using the
 * item_feedback_v2 layout. A row gets a state icon, label and color, a line of joined handler
 * names and a line with the system name, each with the text from the colon onward recolored. An
 * unread dot is driven by redHot. markReadById clears that dot in memory after an item is read and
 * refreshes just the changed row.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.feedback.FeedbackListDataV2

class FeedbackListAdapter(context: Context, list: MutableList<FeedbackListDataV2>) :
    BaseRecycleAdapter<FeedbackListDataV2>(
        context,
        list
    ) {

    override fun initContent(view: View, position: Int, data: FeedbackListDataV2) {
        val lineTop = view.findViewById<View>(R.id.lineTop)
        val lineBottom = view.findViewById<View>(R.id.lineBottom)
        val stateIv = view.findViewById<ImageView>(R.id.stateIv)
        val timeTv = view.findViewById<TextView>(R.id.timeTv)
        val handledTv = view.findViewById<TextView>(R.id.handledTv)
        val contentTv = view.findViewById<TextView>(R.id.contentTv)
        val systemTv = view.findViewById<TextView>(R.id.systemTv)
        val stateTv = view.findViewById<TextView>(R.id.stateTv)
        val contentRl = view.findViewById<RelativeLayout>(R.id.contentRl)
        val readCircle = view.findViewById<View>(R.id.readCircle)
        // The connector lines are hidden above the first row and below the last, so a list with a
        // single item hides both.
        lineTop.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
        lineBottom.visibility = if (position != mDatas.size - 1) View.VISIBLE else View.INVISIBLE
        val iconRes: Int
        val statusStr: String
        val color: String
        // States 0, 1 and 2 share the pending icon, label and green color; every other value,
        // including any unexpected one, falls to the finished style.
        when (data.state) {
            0, 1, 2 -> {
                iconRes = R.mipmap.feedback_pending
                statusStr = "处理中"
                color = "#0D9869"
            }
            else -> {
                iconRes = R.mipmap.feedback_finish
                statusStr = "已处理"
                color = "#999999"
            }
        }
        stateIv.setImageResource(iconRes)
        timeTv.text = data.createDate
        val handlerList = data.replyUserList
        // Handler names are joined with 、, so users A and B give "A、B". A null or empty list
        // leaves handled empty.
        var handled = ""
        handlerList?.forEach {
            handled = if (handled.isEmpty()) it.userName
            else
                "$handled、${it.userName}"
        }
        // Any redHot value other than null or "0" counts as unread.
        if ((data.redHot != null) && (data.redHot != "0")) {
            readCircle.visibility = View.VISIBLE
        } else {
            readCircle.visibility = View.GONE
        }
        val handledStr = "处理人: $handled"
        val redHandledStr = SpannableString(handledStr)
        // The span runs from the colon to the end, so the prefix keeps the TextView's own color
        // while the colon and the names turn #333333.
        val spannedStart = handledStr.indexOf(":")
        redHandledStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            spannedStart,
            handledStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // With no handler names the line is blanked, so the bare prefix never shows.
        handledTv.text = if (handled.isEmpty()) "" else redHandledStr
        val contentStr = data.content.orEmpty()
        contentTv.text = contentStr
        val systemStr = "反馈系统: ${data.sysName}"
        // The colon is part of the literal prefix, so it is always found; the fallback of 0 would
        // color the whole string.
        val start = systemStr.indexOf(":").takeIf { it != -1 } ?: 0
        val redStr = SpannableString(systemStr)
        redStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            start,
            systemStr.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        systemTv.text = redStr
        stateTv.text = statusStr
        stateTv.setTextColor(Color.parseColor(color))
        // The click passes this row's bound position and item to the listener held by the base
        // adapter, if one is set.
        contentRl.setOnClickListenerWithTrigger {
            listener?.onItemClick(position, data)
        }
    }

    /**
     * Only items whose id matches and that are still unread are changed. An id that is unknown or
     * already read leaves the list untouched and sends no change notification.
     */
    fun markReadById(id: String) {
        var updateIndex = -1
        mDatas.forEachIndexed { index, feedbackListData ->
            if ((feedbackListData.id == id) && (feedbackListData.redHot != "0") && (feedbackListData.redHot != null)) {
                feedbackListData.redHot = "0"
                updateIndex = index
            }
        }
        if (updateIndex != -1) {
            notifyItemChanged(updateIndex)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_feedback_v2
    }


}
