/*
 * Converts between Date, millis and pattern strings, and answers calendar questions about
 * "yyyy-MM-dd" day strings. Most methods build on parseDate and formatDate, which create a new
 * SimpleDateFormat on each call, with the default locale and time zone. The holiday checks compare
 * parsed Dates, so two differently written strings for the same day still match.
 */
package com.brireno.moduleuser.until

import com.brireno.moduleuser.data.bean.schedule.HolidaysChildData
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * 时间转换成毫秒
     * parameter  [date] 时间
     * return 时间毫秒值
     */
    fun toMillis(date: Date): Long {
        return date.time
    }

    /**
     * 时间转换成特定格式的字符串
     * parameter  [date] 时间
     * parameter  [formatType] 格式，例如"yyyy-MM-dd HH:mm"
     * return 时间字符串
     */
    fun formatDate(date: Date?, formatType: String): String {
        // The pattern is not checked in advance; an invalid one makes the SimpleDateFormat
        // constructor throw IllegalArgumentException.
        val simpleDateFormat = SimpleDateFormat(formatType)
        return simpleDateFormat.format(date)
    }

    fun getDayOfMonth(time: String): Int {
        // Parsing reads only the leading "yyyy-MM-dd" part and ignores any trailing time.
        // Re-formatting then splitting on "-" takes the last piece, so a string ending "-07" gives
        // 7.
        return formatDate(parseDate(time, "yyyy-MM-dd"), "yyyy-MM-dd").split("-")[formatDate(
            parseDate(time, "yyyy-MM-dd"),
            "yyyy-MM-dd"
        ).split("-").size - 1].toInt()
    }


    /**
     * 获取今天的时间字符串，格式为yyyy-MM-dd
     */
    fun getToday(): String {
        // Normalizing drops the time of day, so the result is today's local date.
        return formatDate(normalizeDate(System.currentTimeMillis(), "yyyy-MM-dd"), "yyyy-MM-dd");
    }

    /**
     * 年、月、日转换成毫秒
     * return 时间毫秒值
     */
    fun toMillisFromDate(year: Int, month: Int, date: Int): Long {
        val calendar = Calendar.getInstance()
        // The month is zero-based, and hour, minute and second keep the current time because set()
        // does not clear them.
        calendar.set(year, month, date)
        return calendar.timeInMillis
    }

    /**
     * 获得星期几
     * parameter  [time] 时间字符串
     * parameter  [formatType] 时间格式
     * return 星期几的文本格式
     */
    fun getWeekdayName(time: String, formatType: String): String {
        var weekDay = ""
        val dateTime = parseDate(time, formatType)

        val calendar = Calendar.getInstance()
        calendar.time = dateTime
        // Calendar numbers days from 1 for Sunday to 7 for Saturday.
        when (calendar.get(Calendar.DAY_OF_WEEK)) {
            1 -> weekDay = "星期天"
            2 -> weekDay = "星期一"
            3 -> weekDay = "星期二"
            4 -> weekDay = "星期三"
            5 -> weekDay = "星期四"
            6 -> weekDay = "星期五"
            7 -> weekDay = "星期六"
        }
        return weekDay
    }

    /**
     * 判断列表中是否有该日期且状态为1的项
     */
    fun isHoliday(list: List<HolidaysChildData>, day: String): Boolean {
        for (item in list) {
            // Date equality compares millis, so lenient forms such as "-3-7" and "-03-07" match.
            if (parseDate(item.date, "yyyy-MM-dd") == parseDate(day, "yyyy-MM-dd") && item.status == 1) {
                return true
            }
        }
        return false
    }

    /**
     * 判断列表中是否有该日期且状态为2的项
     */
    fun isMakeupWorkday(list: List<HolidaysChildData>, day: String): Boolean {
        for (item in list) {
            if (parseDate(item.date, "yyyy-MM-dd") == parseDate(day, "yyyy-MM-dd") && item.status == 2) {
                return true
            }
        }
        return false
    }

    /**
     * 把时间格式化然后再解析成时间
     */
    fun normalizeDate(timeStamp: Long, formatType: String): Date? {
        // The format-then-parse round trip drops every field the pattern lacks; with "yyyy-MM-dd"
        // the result is local midnight.
        var format = formatDate(Date(timeStamp), formatType)
        return parseDate(format, formatType);
    }

    /**
     * 把毫秒值格式化为时间字符串
     */
    fun formatMillis(timeStamp: Long, formatType: String): String {
        return formatDate(normalizeDate(timeStamp, formatType), formatType)
    }

    /**
     * 解析时间字符串
     */
    fun parseDate(strTime: String, formatType: String): Date? {
        // Throws ParseException when the start of the string does not fit the pattern.
        val dateFormat = SimpleDateFormat(formatType)
        return dateFormat.parse(strTime)
    }


}
