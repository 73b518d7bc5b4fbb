/*
 * Renders one day's attendance records as a vertical timeline in a RecyclerView. The adapter owns
 * a mutable list that updateDays replaces along with the next-day threshold, and then it forces a
 * full rebind. For each row, bind draws the timeline connectors and the dot from the row's
 * position and cardType. It then hands the time, work-mode, remarks, address and approval texts to
 * bindDetails, and finally shows a coloured badge for missing, late or early records. A null entry
 * is never bound directly; it is swapped for a placeholder record first.
 */
package com.brireno.moduleuser.ui.adapter.attendance

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.user.core.BackgroundRes
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.enums.ApprovalResult
import app.user.enums.AttendanceStatus
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.moduleuser.data.bean.signin.DayDetailDataV2

/**
 * 考勤详细 Adapter
 */
class DayDetailAdapter(
    private val context: Context,
    private val days: MutableList<DayDetailDataV2?>,
    /**
     * 与打卡日期比较，判断是否次日打卡
     */
    private var nextDayThreshold: Int
) : RecyclerView.Adapter<DayDetailAdapter.DayViewHolder>() {

    override fun getItemCount() = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        return DayViewHolder(
            LayoutInflater.from(context).inflate(LayoutRes.itemDayDetail, parent, false)
        )
    }

    /**
     * A null slot is bound as a placeholder built from the Up and Lack status codes, so a gap in
     * the list still takes up a row instead of failing on bind's non-null parameter.
     */
    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        if (days[position] != null) {
            holder.bind(days[position]!!, position)
        } else {
            holder.bind(DayDetailDataV2(AttendanceStatus.Up.code, AttendanceStatus.Lack.code), position)
        }
    }

    /**
     * Refills the same list the adapter was built with rather than swapping the reference, and a
     * null argument leaves it empty. The threshold is stored before notifyDataSetChanged so that
     * every rebind compares against the new value.
     */
    fun updateDays(nextDayThreshold: Int, days: List<DayDetailDataV2?>?) {
        this.days.clear()
        if (days != null) {
            this.days.addAll(days)
        }
        this.nextDayThreshold = nextDayThreshold
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once per holder. RecyclerView reuses holders, so every branch below
     * sets visibility explicitly; otherwise a recycled row could keep state from an earlier
     * record.
     */
    inner class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val topLine: View = view.findViewById(ViewIds.topLine)
        private val bottomLine: View = view.findViewById(ViewIds.bottomLine)
        private val timeTv: TextView = view.findViewById(ViewIds.timeTv)
        private val outsideTv: TextView = view.findViewById(ViewIds.outsideTv)
        private val processTv: TextView = view.findViewById(ViewIds.processTv)
        private val signInAddressTv: TextView = view.findViewById(ViewIds.signInAddressTv)
        private val stateTv: TextView = view.findViewById(ViewIds.stateTv)
        private val remarksTv: TextView = view.findViewById(ViewIds.remarksTv)
        private val emptyView: View = view.findViewById(ViewIds.empty)
        private val pointIv: ImageView = view.findViewById(ViewIds.pointIv)

        /**
         * 绑定打卡详情
         */
        private fun bindDetails(day: DayDetailDataV2) {
            // Builds the time label in pieces. A leave row shows only the leave text. Other rows
            // may get a missing or clocked prefix, then the next-day marker, then the clock time,
            // each appended with its own spacing.
            val time = StringBuffer()
            val isLeadve = day.mark == AttendanceStatus.Leaves.code
            if (isLeadve) {
                time.append("请假")
            } else {
                val toDay = TimeFomateUtils.getToDay(day.cardTime)
                val clockTime = TimeFomateUtils.DateToTime(day.cardTime)
                //是否为：打卡/缺卡
                if (!day.type.isNullOrEmpty() && toDay != TimeFomateUtils.getToDay()) { // 如果打卡时间不是今天
                    time.append(if (day.mark == AttendanceStatus.Lack.code) "缺卡" else "打卡")
                }

                // Compares the value TimeFomateUtils.getToDay parses from cardTime (using the full
                // date-time pattern) with nextDayThreshold. For example, with a threshold of 15 a
                // parsed 16 adds the next-day marker, while 15 does not.
                if (!day.cardTime.isNullOrEmpty() && TimeFomateUtils.getToDay(day.cardTime, "yyyy-MM-dd HH:mm:ss") > nextDayThreshold) {
                    time.append(" 次日 ")
                }

                if (!clockTime.isNullOrEmpty()) {
                    time.append(" $clockTime")
                }
            }

            timeTv.text = time.toString()

            // cardType wins over leave here. A non-null cardType labels the row as field or office
            // work even on a leave record, and the leave name is shown only when cardType is null.
            when {
                day.cardType != null -> {
                    outsideTv.visibility = View.VISIBLE
                    outsideTv.text = if (day.cardType) "(外勤)" else "(内勤)"
                }
                isLeadve ->
                    if (!day.leavesName.isNullOrEmpty()) {
                        outsideTv.visibility = View.VISIBLE
                        outsideTv.text = "(" + day.leavesName + ")"
                    } else {
                        outsideTv.visibility = View.GONE
                    }
                else -> outsideTv.visibility = View.GONE
            }

            when {
                // Unlike the label above, only cardType == true shows the field-work reason. A
                // false cardType falls through to the leave branch, so an office-work leave row
                // can still show its leave type.
                day.cardType != null && day.cardType == true -> {
                    remarksTv.visibility = View.VISIBLE
                    remarksTv.text = "外勤事由: " + day.cardReason
                }
                isLeadve ->
                    if (!day.leavesType.isNullOrEmpty()) {
                        remarksTv.visibility = View.VISIBLE
                        remarksTv.text = "请假类型: " + day.leavesType
                    } else {
                        remarksTv.visibility = View.GONE
                    }
                else -> remarksTv.visibility = View.GONE
            }

            // 打卡地址
            if (day.cardAddress.isNullOrEmpty()) {
                signInAddressTv.visibility = View.GONE
            } else {
                signInAddressTv.visibility = View.VISIBLE
                signInAddressTv.text = day.cardAddress
            }

            // 审批状态，流程中，已通过，未通过
            if (day.aweStatus.isNullOrEmpty()) {
                processTv.visibility = View.GONE
            } else {
                processTv.visibility = View.VISIBLE
                // Any non-empty status other than the in-approval and refused codes is shown with
                // the passed label. Only the refused code switches the chip to the refused
                // background.
                val result = when (day.aweStatus) {
                    ApprovalResult.IN_APPROVAL.code -> ApprovalResult.IN_APPROVAL.label
                    ApprovalResult.REFUSED.code -> ApprovalResult.REFUSED.label
                    else -> ApprovalResult.PASS.label
                }

                processTv.text = result
                processTv.setBackgroundResource(
                    if (day.aweStatus == ApprovalResult.REFUSED.code) BackgroundRes.processRefusedBg else BackgroundRes.processNormalBg
                )
            }
        }

        /**
         * Only the Lack, Early and Late marks get a badge; any other mark, including leave, hides
         * stateTv.
         */
        private fun isAbnormal(mark: String): Boolean {
            return mark == AttendanceStatus.Lack.code || mark == AttendanceStatus.Early.code || mark == AttendanceStatus.Late.code
        }

        fun bind(day: DayDetailDataV2, position: Int) {

            // The first row hides the connector above its dot and the last row hides the one below
            // it, so the timeline starts and ends on a dot. days is the adapter's list, reachable
            // because this is an inner class.
            topLine.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE

            when {
                day.cardType != null -> pointIv.setImageResource(if (day.cardType) DrawableRes.pointOutside else DrawableRes.pointInside)
                else -> pointIv.setImageResource(DrawableRes.pointNormal)
            }

            bottomLine.visibility = if (position == days.size - 1) View.INVISIBLE else View.VISIBLE

            // emptyView appears only under the last row; with 3 records, only position 2 shows it.
            if (position == days.size - 1) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }

            bindDetails(day)

            if (isAbnormal(day.mark)) {
                stateTv.visibility = View.VISIBLE

                // Late and Early share the warning background and text colour, while Lack has its
                // own pair.
                when (day.mark) {
                    AttendanceStatus.Lack.code -> { // 缺卡
                        stateTv.text = AttendanceStatus.Lack.label
                        stateTv.setBackgroundResource(BackgroundRes.stateLackBg)
                        stateTv.setTextColor(Color.parseColor("#FF4E36"))
                    }
                    AttendanceStatus.Late.code -> { // 迟到
                        stateTv.text = AttendanceStatus.Late.label
                        stateTv.setBackgroundResource(BackgroundRes.stateWarnBg)
                        stateTv.setTextColor(Color.parseColor("#FFA406"))
                    }
                    AttendanceStatus.Early.code -> { //早退
                        stateTv.text = AttendanceStatus.Early.label
                        stateTv.setBackgroundResource(BackgroundRes.stateWarnBg)
                        stateTv.setTextColor(Color.parseColor("#FFA406"))
                    }
                }
            } else {
                stateTv.visibility = View.GONE
            }
        }
    }
}
