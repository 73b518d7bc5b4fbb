/*
 * Binds one borrow record per row of a list built on BaseRecycleAdapter. The record's borrowStatus
 * string decides three things: whether the remaining-time line shows, whether the use and return
 * times are printed or replaced by "--", and which status icon appears. Row clicks go to the base
 * adapter's listener with the row position and the record.
 */
package com.brireno.modulebusiness.archives.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireno.modulebusiness.LayoutIds
import com.brireno.modulebusiness.ResDrawable
import com.brireno.modulebusiness.StringIds
import com.brireno.modulebusiness.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebusiness.archives.net.data.BorrowData

/**
 *
 * @desc 借阅列表
 */
class BorrowArchiveAdapter(context: Context, list: List<BorrowData>) :
    BaseRecycleAdapter<BorrowData>(context, list) {
    /**
     * Called by the base adapter for each bound row. Every view's text or visibility is set on
     * every call in both branches, so a recycled row never keeps what it showed for an earlier
     * record.
     */
    @SuppressLint("SetTextI18n")
    override fun initContent(view: View, position: Int, data: BorrowData) {
        val titleTv = view.findViewById<TextView>(ViewIds.titleTv)
        val typeTv = view.findViewById<TextView>(ViewIds.typeTv)
        val typeTv2 = view.findViewById<TextView>(ViewIds.typeTv2)
        val useTv = view.findViewById<TextView>(ViewIds.useTv)
        val returnTv = view.findViewById<TextView>(ViewIds.returnTv)
        val statusIv = view.findViewById<ImageView>(ViewIds.statusIv)
        val remainderTimeTv = view.findViewById<TextView>(ViewIds.remainderTimeTv)
        val layout = view.findViewById<RelativeLayout>(ViewIds.itemRl)

        titleTv.text = data.name
        typeTv.text = data.archTypeName
        typeTv2.text = data.carrier ?: "--"
        // Only "借阅中" gets a remaining-time line, built from returnTime through
        // TimeFomateUtils.getDayHourAndMinute. Any other status, null included, hides it with GONE
        // so the row collapses.
        if (data.borrowStatus == "借阅中") {
            remainderTimeTv.visibility = View.VISIBLE
            remainderTimeTv.text =
                "余${TimeFomateUtils.getDayHourAndMinute(data.returnTime ?: "")}"
        } else {
            remainderTimeTv.visibility = View.GONE;
        }
        // The statuses "借阅审核中", "借阅失败" and "待领用" print "--" for both the start and return time.
        // Every other status, null included, formats the stored strings through
        // TimeFomateUtils.stringToString.
        var startUseTime =
            if (data.borrowStatus == "借阅审核中" || data.borrowStatus == "借阅失败" || data.borrowStatus == "待领用") {
                "--"
            } else {
                TimeFomateUtils.stringToString(data.startUseTime)
            }

        var endUseTime =
            if (data.borrowStatus == "借阅审核中" || data.borrowStatus == "借阅失败" || data.borrowStatus == "待领用") {
                "--"
            } else {
                TimeFomateUtils.stringToString(data.returnTime)
            }

        useTv.text = mContext.resources.getString(StringIds.use_time_label) + startUseTime
        returnTv.text = mContext.resources.getString(StringIds.return_time_label) + endUseTime
        // A null status is mapped to an empty string, which matches no branch. Any status outside
        // the seven listed yields -1 as a marker for "no icon".
        val idIcon = when (data.borrowStatus ?: "") {
            "借阅审核中" -> {
                ResDrawable.icon_status_reviewing
            }
            "借阅中" -> {
                ResDrawable.icon_status_borrowing
            }
            "已归还" -> {
                ResDrawable.icon_status_returned
            }
            "已续借" -> {
                ResDrawable.icon_status_renewed
            }
            "已超期" -> {
                ResDrawable.icon_status_overdue
            }
            "待领用" -> {
                ResDrawable.icon_status_to_collect
            }
            "借阅失败" -> {
                ResDrawable.icon_status_failed
            }
            else -> -1
        }
        // -1 hides the icon with GONE. Otherwise the icon is made visible again, which matters
        // because a recycled row may have had it hidden.
        if (idIcon == -1) {
            statusIv.visibility = View.GONE
        } else {
            statusIv.visibility = View.VISIBLE
            statusIv.setImageResource(idIcon)
        }
        // The click handler captures position as of this bind, so it reports that index until the
        // row is bound again.
        layout.setOnClickListenerWithTrigger {
            listener?.onItemClick(position, data)
        }
    }

    /**
     * The base adapter inflates this layout for each row, and it must contain every view id looked
     * up in initContent.
     */
    override fun getLayoutId(): Int {
        return LayoutIds.item_borrow_archive
    }
}
