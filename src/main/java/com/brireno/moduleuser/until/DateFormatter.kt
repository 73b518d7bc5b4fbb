package com.brireno.moduleuser.until

import android.content.Context
import android.content.res.Resources
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

/**
 * Shared helpers for calendar dates, dp to px conversion and screen width.
 */
object DateFormatter {
    /**
     * 将日历日期格式化
     *
     * @param calendar
     * @return String 时间(yyyy-MM-dd)
     */
    fun formatDate(calendar: Calendar): String =
        "${calendar.year}-${if (calendar.month < 10) "0${calendar.month}" else calendar.month}-${if (calendar.day < 10) "0${calendar.day}" else calendar.day}"

    /**
     * 将dp转化为px
     *
     * @return int px
     */
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /**
     * 获得屏幕的宽度
     *
     * @param context
     * @return int 屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        val resources = context.resources
        val dm = resources.displayMetrics
        // Width in pixels from this context's display metrics.
        return dm.widthPixels
    }

    /**
     * 日历中指定周的最后一天
     *
     * @param calendarView
     * @param year
     * @param month
     * @param week
     * @return String 时间(yyyy-MM-dd)
     */
    fun formatLastWeekDate(calendarView: CalendarView, year: Int, month: Int, week: Int): String {
        val weekDatas = calendarView.getWeekDatas(year, month, week)
        // Takes the last entry of the list returned for that week; an empty list throws
        // IndexOutOfBoundsException.
        val calendar = weekDatas[weekDatas.size - 1]
        // Month and day are padded to two digits and the year is not, e.g. year 987, month 3, day
        // 7 gives "987-03-07".
        return "${calendar.year}-${if (calendar.month < 10) "0${calendar.month}" else calendar.month}-${if (calendar.day < 10) "0${calendar.day}" else calendar.day}"
    }

    /**
     * 日历中指定周的第一天
     *
     * @param calendarView
     * @param year
     * @param month
     * @param week
     * @return String 时间(yyyy-MM-dd)
     */
    fun formatFirstWeekDate(calendarView: CalendarView, year: Int, month: Int, week: Int): String {
        // Takes the first entry of the week list; an empty list throws.
        val calendar: Calendar = calendarView.getWeekDatas(year, month, week)[0]
        return "${calendar.year}-${if (calendar.month < 10) "0${calendar.month}" else calendar.month}-${if (calendar.day < 10) "0${calendar.day}" else calendar.day}"
    }

    /**
     * 日历中指定月的最后一天
     *
     * @param calendarView
     * @param year
     * @param month
     * @return String 时间(yyyy-MM-dd)
     */
    fun formatLastMonthDate(calendarView: CalendarView, year: Int, month: Int): String {
        val monthDatas = calendarView.getMonthDatas(year, month)
        // Uses the last entry of the list exactly as getMonthDatas returns it; an empty list
        // throws.
        val calendar = monthDatas[monthDatas.size - 1]
        return "${calendar.year}-${if (calendar.month < 10) "0${calendar.month}" else calendar.month}-${if (calendar.day < 10) "0${calendar.day}" else calendar.day}"
    }

    /**
     * 日历中指定月的第一天
     *
     * @param calendarView
     * @param year
     * @param month
     * @return String 时间(yyyy-MM-dd)
     */
    fun formatFirstMonthDate(calendarView: CalendarView, year: Int, month: Int): String {
        // Uses the first entry of the month list; an empty list throws.
        val calendar = calendarView.getMonthDatas(year, month)[0]
        return "${calendar.year}-${if (calendar.month < 10) "0${calendar.month}" else calendar.month}-${if (calendar.day < 10) "0${calendar.day}" else calendar.day}"
    }

    /**
     * Only year, month, day, scheme color and scheme text are set; every other field keeps
     * Calendar's default.
     */
    fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        return Calendar().apply {
            this.year = year
            this.month = month
            this.day = day
            this.schemeColor = color
            this.scheme = text
        }
    }
}
