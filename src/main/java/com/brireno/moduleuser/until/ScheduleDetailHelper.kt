/*
 * Holds the state of one schedule detail page in a process-wide singleton: start and end strings,
 * broken-down date fields, the loaded record, the people and reminder lists, and the edit flags.
 * The record comes from initDefaultDetail or is assigned from outside. loadUsers copies its people
 * and reminders into the lists, and bindDetail writes it into an activity's views; both do nothing
 * while detail is null. The date helpers parse strings through DateUtils and write the shared date
 * fields as side effects, so each call overwrites the last. reset restores every field except
 * reminderOptions.
 */
package com.brireno.moduleuser.until

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.utils.UserHelper
import com.brireno.moduleuser.data.bean.PopupWindowBean
import com.brireno.moduleuser.data.bean.schedule.ConflictData
import com.brireno.moduleuser.data.bean.schedule.NewScheduleDetailData
import com.brireno.moduleuser.data.bean.schedule.ScheduleRemindListData
import java.text.ParseException
import java.util.Calendar

object ScheduleDetailHelper {

    // 时间/日期状态
    var startTime: String = ""
    var endTime: String = ""
    /**
     * Written by formatDateTime, updateWeekInfo and updateDate. month is 1-based after
     * formatDateTime but holds Calendar.MONTH's zero-based value after updateDate. weekOfYear
     * always receives Calendar.WEEK_OF_MONTH.
     */
    var year: Int = 0
    var month: Int = 0
    var dayOfMonth: Int = 0
    var weekday: Int = 0
    /**
     * Set only by updateDate, as the day padded to two digits, e.g. 7 becomes "07".
     */
    var dayText: String = ""
    var weekOfYear: Int = 0

    // 页面数据
    var detail: NewScheduleDetailData? = null
    var extraText: String = ""
    val associateUsers = mutableListOf<CheckBean>()
    val readers = mutableListOf<CheckBean>()
    val reminders = mutableListOf<ScheduleRemindListData>()
    /**
     * Fixed choices with an amount and a unit (10 MINUTE, 30 MINUTE, 2 HOUR, 1 DAY); reset leaves
     * this list untouched.
     */
    val reminderOptions = mutableListOf(
        PopupWindowBean("日程开始前10分钟提醒", false, 10, "MINUTE"),
        PopupWindowBean("日程开始前30分钟提醒", false, 30, "MINUTE"),
        PopupWindowBean("日程开始前2小时提醒", false, 2, "HOUR"),
        PopupWindowBean("日程开始前1天提醒", false, 1, "DAY")
    )

    // 标志位与可编辑性
    var isDirty = false
    /**
     * bindDetail sets this false for EDIT_NOTIFY and EDIT_NO and true for EDIT_ALL; any other
     * ifEdit value keeps the previous value.
     */
    var isEditable = true

    fun reset() {
        startTime = ""
        endTime = ""
        year = 0
        month = 0
        dayOfMonth = 0
        weekday = 0
        dayText = ""
        weekOfYear = 0
        detail = null
        extraText = ""
        associateUsers.clear()
        readers.clear()
        reminders.clear()
        isDirty = false
        isEditable = true
    }

    /**
     * 根据冲突列表标记 list 中的人员，并把命中的人员排到 associateUsers 前面；命中超过 6 人时返回 true
     */
    fun applyConflicts(list: List<CheckBean>, list2: List<ConflictData>): Boolean {
        // With no conflict entries, nothing is marked or reordered and the result is false.
        if (list2.isNotEmpty()) {
            val haveExclusion = mutableListOf<CheckBean>()
            val noExclusion = mutableListOf<CheckBean>()
            // A person whose id appears in several conflict entries is added to haveExclusion once
            // per match, and their exclusion flag takes the last matching ifConflict.
            for (bean in list) {
                for (conflict in list2) {
                    if (bean.id == conflict.id) {
                        bean.exclusion = conflict.ifConflict
                        haveExclusion.add(bean)
                    }
                }
            }
            // Removes entries already flagged or matching a hit by id, so the hits can be put in
            // front without older copies remaining.
            associateUsers.removeAll { it.exclusion || haveExclusion.any { h -> h.id == it.id } }
            // The list is rebuilt as hits followed by what remains, e.g. hits [B] and remaining
            // [A, C] give [B, A, C].
            noExclusion.addAll(associateUsers)
            associateUsers.clear()
            associateUsers.addAll(haveExclusion)
            associateUsers.addAll(noExclusion)
            if (haveExclusion.size > 6) {
                return true
            }
        }
        return false
    }

    // 判断开始时间是否不大于结束时间
    @Throws(ParseException::class)
    fun isStartNotAfterEnd(time1: String, time2: String): Boolean {
        // The inputs have minute precision, so ":00" is appended to fit the seconds pattern; a
        // null parse result throws at the !! below.
        val start1 = DateUtils.parseDate(time1 + ":00", "yyyy-MM-dd HH:mm:ss")
        val end1 = DateUtils.parseDate(time2 + ":00", "yyyy-MM-dd HH:mm:ss")
        return start1!!.time <= end1!!.time
    }

    // 一个月内判断
    @Throws(ParseException::class)
    fun isWithinOneMonth(time1: String, time2: String): Boolean {
        val start1 = DateUtils.parseDate(time1 + ":00", "yyyy-MM-dd HH:mm:ss")
        val end1 = DateUtils.parseDate(time2 + ":00", "yyyy-MM-dd HH:mm:ss")
        // 2592000000 ms is 30 × 86400000, so the limit is thirty days in either direction, not a
        // calendar month.
        return Math.abs(start1!!.time - end1!!.time) <= 2592000000L
    }

    // 判断起止时间的间隔是否在重复频率允许的范围内
    fun isValidRecurrence(string: String): Boolean {
        // Both ends are parsed before the branch is chosen; a null result passes ?. here and only
        // throws at the !! in the branches that measure the gap.
        val startMillis = DateUtils.parseDate(startTime.replace("/", "-"), "yyyy-MM-dd HH:mm")?.time
        val endMillis = DateUtils.parseDate(endTime.replace("/", "-"), "yyyy-MM-dd HH:mm")?.time
        // Accepts both the codes and their Chinese labels. The limits are 7 days for weekly, 1 day
        // for daily and work days, and 30 days for monthly; an unknown value gives false.
        return when (string) {
            "NO", "不重复" -> true
            "WEEKLY", "每周" -> Math.abs(endMillis!! - startMillis!!) <= 604800000
            "每天", "工作日", "DAILY", "WORK_DAY" -> Math.abs(endMillis!! - startMillis!!) <= 86400000
            "每月", "MONTHLY" -> Math.abs(endMillis!! - startMillis!!) <= 2592000000L
            else -> false
        }
    }

    // 将时间格式化并设置 year/month/day/weekOfYear/weekday 等
    fun formatDateTime(time: String): String {
        val date = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss")
        val calendar = Calendar.getInstance()
        calendar.time = date
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH) + 1
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        weekday = calendar.get(Calendar.DAY_OF_WEEK)
        weekOfYear = calendar.get(Calendar.WEEK_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        // Formats as yyyy/MM/dd, then the weekday name, then HH:mm, padding single digits, e.g.
        // hour 9 and minute 5 give "09:05"; seconds are dropped.
        return "$year/${if (month < 10) "0$month" else "$month"}/${if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"} ${weekdayName(weekday)} ${if (hour < 10) "0$hour" else "$hour"}:${if (minute < 10) "0$minute" else "$minute"}"
    }

    // 根据传入的时间字符串设置 weekday/dayOfMonth/weekOfYear（仅设置这三项）
    fun updateWeekInfo(time: String) {
        val calendar = Calendar.getInstance()
        val date = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss")
        calendar.time = date
        weekday = calendar.get(Calendar.DAY_OF_WEEK)
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        weekOfYear = calendar.get(Calendar.WEEK_OF_MONTH)
    }

    fun getWeekdayName(time: String): String {
        // Uses a date-only pattern and returns just the weekday name without touching the shared
        // fields.
        val date = DateUtils.parseDate(time, "yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        calendar.time = date
        return weekdayName(calendar.get(Calendar.DAY_OF_WEEK))
    }

    fun updateDate(time: String) {
        val date = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss")
        val calendar = Calendar.getInstance()
        calendar.time = date
        year = calendar.get(Calendar.YEAR)
        month = calendar.get(Calendar.MONTH)
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        weekday = calendar.get(Calendar.DAY_OF_WEEK)
        weekOfYear = calendar.get(Calendar.WEEK_OF_MONTH)
        weekdayName(weekday)
        dayText = if (dayOfMonth < 10) "0$dayOfMonth" else "$dayOfMonth"
    }

    // 将 detail 显示到 UI
    fun bindDetail(activity: BaseActivity) {
        // Nothing happens while detail is null, so a record must be assigned or initDefaultDetail
        // called first.
        detail?.let { d ->
            activity.findViewById<TextView>(R.id.tv_start_time).text = formatDateTime(d.docStartTime)
            // Each formatDateTime call overwrites the shared date fields, so after this line they
            // describe the finish time.
            activity.findViewById<TextView>(R.id.tv_end_time).text = formatDateTime(d.docFinishTime)
            activity.findViewById<EditText>(R.id.contentEv).setText(d.docSubject)
            startTime = d.docStartTime
            endTime = d.docFinishTime
            // Re-reads only the week fields from the start time, so the monthly repeat texts below
            // describe the start day. year and month still come from the finish time.
            updateWeekInfo(startTime)
            activity.findViewById<TextView>(R.id.monthDayTv).text = "固定每月的${dayOfMonth}号重复"
            // weekdayCode numbers Monday 1 to Sunday 7, so a Sunday in the month's second calendar
            // week reads as week 2, day 7.
            activity.findViewById<TextView>(R.id.weekDayTv).text = "固定每月的第${weekOfYear}周周${weekdayCode(weekday)}重复"
            activity.findViewById<TextView>(R.id.shareTv).text = when (d.fdAuthorityType) {
                "PRIVATE" -> "私有"
                "PUBLIC" -> "公开"
                "DEFAULT" -> "部分公开"
                else -> ""
            }

            if (d.notifys.isEmpty()) {
                activity.findViewById<TextView>(R.id.remindTv).visibility = View.VISIBLE
            } else {
                activity.findViewById<TextView>(R.id.remindTv).visibility = View.GONE
            }

            // The month/week choice row appears only for monthly repeats. An unknown
            // recurrenceMonthType leaves both radio buttons as they were.
            if (d.recurrenceFreq == "MONTHLY") {
                activity.findViewById<LinearLayout>(R.id.checkLl).visibility = View.VISIBLE
                when (d.recurrenceMonthType) {
                    "MONTH" -> activity.findViewById<RadioButton>(R.id.monthForDay).isChecked = true
                    "WEEK" -> activity.findViewById<RadioButton>(R.id.weekForDay).isChecked = true
                }
            } else {
                activity.findViewById<LinearLayout>(R.id.checkLl).visibility = View.GONE
            }

            // An unrecognised frequency leaves repeatTv with its previous text, while the row
            // below still becomes visible for it.
            when (d.recurrenceFreq) {
                "WEEKLY" -> activity.findViewById<TextView>(R.id.repeatTv).text = "每周"
                "NO" -> activity.findViewById<TextView>(R.id.repeatTv).text = "不重复"
                "DAILY" -> activity.findViewById<TextView>(R.id.repeatTv).text = "每天"
                "WORK_DAY" -> activity.findViewById<TextView>(R.id.repeatTv).text = "工作日"
                "MONTHLY" -> activity.findViewById<TextView>(R.id.repeatTv).text = "每月"
            }

            activity.findViewById<RelativeLayout>(R.id.repeatTimeRl).visibility = if (d.recurrenceFreq == "NO") View.GONE else View.VISIBLE

            when (d.recurrenceEndType) {
                "NEVER" -> activity.findViewById<TextView>(R.id.repeatTimeTv).text = "从不终止"
                "UNTIL_ONCE" -> activity.findViewById<TextView>(R.id.repeatTimeTv).text = "发生${d.recurrenceCount}次后结束"
                "UNTIL_DAY" -> activity.findViewById<TextView>(R.id.repeatTimeTv).text = "直到${d.recurrenceUntil}结束"
            }

            // This only ever shows the list; an empty docAssociate does not hide it here.
            if (d.docAssociate.isNotEmpty()) {
                activity.findViewById<RecyclerView>(R.id.cooperationRv).visibility = View.VISIBLE
            }

            // Permissions are applied only when the record has an owner. Otherwise the buttons,
            // the text field and isEditable keep their current state.
            d.docOwner?.let {
                when (d.ifEdit) {
                    "EDIT_NOTIFY" -> {
                        activity.findViewById<TextView>(R.id.finishTv).visibility = View.VISIBLE
                        activity.findViewById<EditText>(R.id.contentEv).isEnabled = false
                        isEditable = false
                    }
                    "EDIT_ALL" -> {
                        activity.findViewById<TextView>(R.id.finishTv).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.deleteTv).visibility = View.VISIBLE
                        activity.findViewById<EditText>(R.id.contentEv).isEnabled = true
                        isEditable = true
                    }
                    "EDIT_NO" -> {
                        activity.findViewById<TextView>(R.id.finishTv).visibility = View.GONE
                        activity.findViewById<EditText>(R.id.contentEv).isEnabled = false
                        isEditable = false
                    }
                }
                // A completed schedule locks the text field whatever ifEdit says, but isEditable
                // keeps the value ifEdit set, so EDIT_ALL still reports true.
                if (d.isComplete) {
                    activity.findViewById<EditText>(R.id.contentEv).isEnabled = false
                }
            }
        }
    }

    // 将 detail 中的人员与提醒写入列表
    fun loadUsers() {
        detail?.let { d ->
            associateUsers.clear()
            for (user in d.docAssociate) {
                // The second CheckBean argument is true only when the entry's type is "ORG".
                associateUsers.add(CheckBean(user.id, user.type == "ORG", user.name, user.pathName, user.avatar))
            }
            readers.clear()
            for (user in d.authReaders) {
                readers.add(CheckBean(user.id, user.type == "ORG", user.name, user.pathName, user.avatar))
            }
            // Reminders are replaced wholesale by notifys, so entries added on the page before
            // this call are lost.
            if (reminders.isNotEmpty()) reminders.clear()
            reminders.addAll(d.notifys)
        }
    }

    // 初始化 detail 为默认空记录
    fun initDefaultDetail(calendar: Calendar? = null) {
        // Works on a clone so the caller's Calendar is not shifted, then adds one hour before
        // reading any field.
        val cal = ((calendar ?: Calendar.getInstance()).clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }
        val endCal = (cal.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) }
        // Minutes are never read and the strings end in ":00:00". So 14:37 gives a start of
        // 15:00:00 and an end of 16:00:00, and at 23:37 the date rolls over to give 00:00:00 and
        // 01:00:00.
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH) + 1
        val day = cal.get(Calendar.DAY_OF_MONTH)
        val endHour = endCal.get(Calendar.HOUR_OF_DAY)
        val endYear = endCal.get(Calendar.YEAR)
        val endMonth = endCal.get(Calendar.MONTH) + 1
        val endDay = endCal.get(Calendar.DAY_OF_MONTH)
        // 开始为下一个整点，结束为其后一小时
        val docStart = buildString {
            append("$year-")
            append(if (month<10) "0$month" else "$month")
            append("-")
            append(if (day<10) "0$day" else "$day")
            append(" ")
            append(if (hour<10) "0$hour" else "$hour")
            append(":00:00")
        }
        val docFinish = buildString {
            append("$endYear-")
            append(if (endMonth<10) "0$endMonth" else "$endMonth")
            append("-")
            append(if (endDay<10) "0$endDay" else "$endDay")
            append(" ")
            append(if (endHour<10) "0$endHour" else "$endHour")
            append(":00:00")
        }

        // The placeholder carries the current user's id from UserHelper, empty lists, and the
        // codes "NO", "NEVER" and "PUBLIC", which bindDetail displays as no repeat, never ending
        // and public.
        detail = NewScheduleDetailData(
            "",
            UserHelper.getInstance().userId,
            null,
            arrayListOf(),
            "",
            docStart,
            docFinish,
            "NO",
            "",
            "",
            "NEVER",
            "",
            "",
            "PUBLIC",
            arrayListOf(),
            arrayListOf()
        )
    }

    // 辅助常量映射
    private fun weekdayName(day: Int): String {
        // Any value outside Calendar.SUNDAY..SATURDAY, such as the 0 left by reset, yields an
        // empty string.
        return when (day) {
            Calendar.SUNDAY -> "星期天"
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            else -> ""
        }
    }

    /**
     * Sunday maps to "7" here, although Calendar gives it 1; other values, such as 0, give "".
     */
    fun weekdayCode(day: Int): String {
        return when (day) {
            Calendar.SUNDAY -> "7"
            Calendar.MONDAY -> "1"
            Calendar.TUESDAY -> "2"
            Calendar.WEDNESDAY -> "3"
            Calendar.THURSDAY -> "4"
            Calendar.FRIDAY -> "5"
            Calendar.SATURDAY -> "6"
            else -> ""
        }
    }
}
