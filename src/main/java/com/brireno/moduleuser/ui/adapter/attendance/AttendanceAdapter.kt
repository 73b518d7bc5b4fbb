/*
 * Backs an expandable list of attendance anomalies grouped by status code. Each group header shows
 * a status label, a count or summed total with its unit, and a color; each child row shows one
 * record's detail and date text. Header and child views are reused through convertView, with their
 * holders kept in the view tag. A child's wording is chosen by its group's status, so all children
 * of a group take the same branch. updateList swaps the contents in place and then notifies the
 * list to redraw.
 */
package com.brireno.moduleuser.ui.adapter.attendance

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.StringIds
import app.resources.ViewIds
import app.user.enums.AttendanceStatus
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.moduleuser.data.bean.signin.AnomalyData
import com.brireno.moduleuser.data.bean.signin.AnomalyListData
import com.brireno.moduleuser.until.DateUtils

/**
 * groups is mutated in place by updateList, so the caller's list changes along with the adapter.
 */
class AttendanceAdapter(val context:Context, private val groups: MutableList<AnomalyListData>) :
    BaseExpandableListAdapter() {

    fun updateList(list: List<AnomalyListData>) {
        groups.clear()
        groups.addAll(list)
        notifyDataSetChanged()
    }

    override fun getGroup(groupPosition: Int): Any {
        return groups[groupPosition]
    }

    override fun getGroupCount(): Int {
        return groups.size
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return false
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        // A fresh view gets a new holder stored in its tag, while a recycled convertView reuses
        // the holder from its tag. Because of this, each bind has to set every field it shows.
        var view = convertView
        val holder: GroupViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes.item_attendance_group, parent, false)
            holder = GroupViewHolder()
            holder.ivArrow = view.findViewById<ImageView>(ViewIds.iv_group_arrow)
            holder.tvCount = view.findViewById<TextView>(ViewIds.tv_count)
            holder.tvLabel = view.findViewById<TextView>(ViewIds.tv_label)
            view.tag = holder
        } else {
            holder = view.tag as AttendanceAdapter.GroupViewHolder
        }
        val topBean = groups[groupPosition]
        holder.bind(topBean, groupPosition, isExpanded)
        // view is non-null here, because the null case assigned a freshly inflated view.
        return view!!

    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return groups[groupPosition].list.get(childPosition)
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return groups[groupPosition].list.size
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        var view = convertView
        val holder: ChildViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(LayoutRes.item_attendance_child, parent, false)
            holder = ChildViewHolder()
            holder.tvStatus = view.findViewById<TextView>(ViewIds.tv_status)
            holder.divider = view.findViewById<View>(ViewIds.divider)
            holder.tvDate = view.findViewById<TextView>(ViewIds.tv_date)
            view.tag = holder
        } else {
            holder = view.tag as AttendanceAdapter.ChildViewHolder
        }
        val topBean = groups[groupPosition].list.get(childPosition)
        holder.bind(topBean, childPosition, groups[groupPosition].status)
        return view!!
    }

    /**
     * Ids are plain positions, so a child's id only tells it apart within its own group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    inner class GroupViewHolder {
        var tvLabel: TextView? = null
        var tvCount: TextView? = null
        var ivArrow: ImageView? = null


        //统计总数
        private fun total(status: String?, data: AnomalyListData): Double {
            // For Absent, absentDays is summed over records whose isFalse is false. For Rest and
            // Welfare, durationDays is summed with null counted as 0. Any other status returns
            // 0.0. Example: Absent records with absentDays 0.5 and 1.0, where only the second has
            // isFalse set, total 0.5.
            var total = 0.0
            if (status == AttendanceStatus.Absent.code) {
                for (mData in data.list) {
                    if (!mData.isFalse) {
                        total += mData.absentDays

                    }
                }
            } else if (status == AttendanceStatus.Rest.code || status == AttendanceStatus.Welfare.code) {
                for (mData in data.list) {
                    total += mData.durationDays ?: 0.0
                }
            }
            return total
        }

        /**
         * b is the expanded flag and only picks the arrow image. The status chain sets label, unit
         * and count color; an unmatched status leaves all three empty.
         */
        fun bind(data: AnomalyListData, position: Int, b: Boolean) {
            if (b) {
                ivArrow?.setImageResource(DrawableRes.ic_arrow_expanded)
            } else {
                ivArrow?.setImageResource(DrawableRes.ic_arrow_collapsed)
            }


            var unit = ""
            val status = data.status
            val stringBuffer = StringBuffer()
            var color = ""
            if (status == AttendanceStatus.Rest.code) {
                unit = "天"
                stringBuffer.append(AttendanceStatus.Rest.label)
                color = "#1D1D1D"
            } else if (status == AttendanceStatus.Early2.code) {
                stringBuffer.append(AttendanceStatus.Early2.label)
                unit = "次"
                color = "#FF4E36"
            } else if (status == AttendanceStatus.Late2.code) {
                stringBuffer.append(AttendanceStatus.Late2.label)
                unit = "次"
                color = "#FF4E36"
            } else if (status == AttendanceStatus.Absent.code) {
                stringBuffer.append(AttendanceStatus.Absent.label)
                unit = "天"
                color = "#FF4E36"
            } else if (status == AttendanceStatus.Welfare.code) {
                stringBuffer.append(AttendanceStatus.Welfare.label)
                unit = "小时"
                color = "#1D1D1D"
            }
            tvLabel?.setText(stringBuffer.toString())
            // This check runs after the status chain, so a group with a null or empty record list
            // always gets this fixed color, whatever its status.
            if (data.list.isNullOrEmpty()) {
                color = "#CCCCCC"
            }
            tvCount?.setTextColor(Color.parseColor(color))


            // Absent, Rest and Welfare show a summed amount. Every other status shows how many
            // records the group has; for example, three Late2 records give "3次".
            if (status == AttendanceStatus.Absent.code
                || status == AttendanceStatus.Rest.code
                || status == AttendanceStatus.Welfare.code
            ) {
                val total = total(status, data)

                // A zero total is written as "0" rather than Double's "0.0". Nonzero totals keep
                // Double formatting, so 1.5 gives "1.5天" and 2.0 gives "2.0天".
                if (total == 0.0) {
                    tvCount?.setText("0" + unit)
                } else {
                    tvCount?.setText(total.toString() + unit)
                }
            } else {
                tvCount?.setText(data.list.size.toString() + unit)
            }
        }
    }

    inner class ChildViewHolder {
        var tvStatus: TextView? = null
        var divider: View? = null
        var tvDate: TextView? = null

        /**
         * position is the child index, used only to hide the divider on the first child of each
         * group. status is the group's code. The date line is built in stringBuffer1 and the
         * status text in stringBuffer.
         */
        fun bind(data: AnomalyData, position: Int, status: String) {
            if (position == 0) {
                divider?.visibility = View.GONE
            } else {
                divider?.visibility = View.VISIBLE
            }
            val stringBuffer = StringBuffer()
            val stringBuffer1 = StringBuffer()

            if (!data.workDate.isNullOrEmpty()) {
                // A workDate in yyyy-MM-dd form is shown with slashes, followed by the weekday
                // name in parentheses, which DateUtils derives from the same string.
                stringBuffer1.append(data.workDate!!.replace("-", "/"))
                stringBuffer1.append(" (" + DateUtils.getWeekdayName(data.workDate!!, "yyyy-MM-dd") + ")")
            } else if (data.workDate.isNullOrEmpty()) {
                if (!data.leaveType.isNullOrEmpty() && data.leaveType == "L18") {
                    stringBuffer1.append("哺乳假")
                }
            }
            // The interval name is skipped for L18 in both cases, so L18 rows show only the date
            // or the fixed label.
            if (!data.leaveIntervalName.isNullOrEmpty() && data.leaveType != "L18") {
                stringBuffer1.append(" "+data.leaveIntervalName)
            }
            // The color is reset to the default on every bind, because a recycled view may still
            // carry the highlight from a Rest L18 row.
            tvStatus?.setTextColor(ContextCompat.getColor(context,StringIds.status_text_default))
            if (status == AttendanceStatus.Rest.code) {
                // Rest rows of leave type L18 show leaveIndex as a count and are highlighted.
                // Other Rest rows show the leave type name.
                if (data.leaveType == "L18") {
                    stringBuffer.append(data.leaveIndex.toString() + "次")
                    tvStatus?.setTextColor(ContextCompat.getColor(context,StringIds.status_text_highlight))
                } else {
                    stringBuffer.append(data.leaveTypeName)
                }
            } else if (status == AttendanceStatus.Early2.code) {
                stringBuffer.append("下班早退" + data.earlyMinutes + "分钟")
                // Early rows append the actual end time to the date line, and late rows append the
                // actual start time. Both are formatted by TimeFomateUtils.DateToTime.
                stringBuffer1.append("  "+TimeFomateUtils.DateToTime(data.actualEndDt))
            } else if (status == AttendanceStatus.Late2.code) {
                stringBuffer.append("上班迟到" + data.lateMinutes + "分钟")
                stringBuffer1.append("  "+TimeFomateUtils.DateToTime(data.actualStartDt))
            } else if (status == AttendanceStatus.Absent.code) {
                // A missing startCardNbr gives the morning text. The afternoon text appears only
                // when the start card exists and endCardNbr is missing. With both present, only
                // the day count is shown, for example "0.5天".
                if (data.startCardNbr.isNullOrEmpty()) {
                    stringBuffer.append("上午旷工")
                } else if (data.endCardNbr.isNullOrEmpty()) {
                    stringBuffer.append(" 下午旷工")
                }
                stringBuffer.append(data.absentDays.toString() + "天")
            } else if (status == AttendanceStatus.Welfare.code) {
                stringBuffer.append(data.durationDays.toString() + "小时")
            }
            tvDate?.setText(stringBuffer1.toString())
            tvStatus?.setText(stringBuffer.toString())
        }
    }
}
