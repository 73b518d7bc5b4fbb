/*
 * Converts date-time strings, Date objects and millisecond timestamps between formats, and builds
 * Chinese-language labels for durations and relative times. Most functions parse with a new
 * SimpleDateFormat in the device's default time zone, usually with the "yyyy-MM-dd HH:mm:ss"
 * pattern, then reformat the result or do millisecond arithmetic against
 * System.currentTimeMillis(). The object holds no state of its own, but a few functions change the
 * Calendar passed in. longToDate, longToString, getNowTime and getTodayTime chain through
 * dateToString and stringToDate, so one format pattern sets both the text and the precision of the
 * result. Failure handling differs per function: some return "", "--" or 0, and others let the
 * parse exception propagate.
 */
package com.brireno.modulebase.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 描述：格式化时间
 */
object TimeFomateUtils {

    /**
     * 判断是否是今天
     */
    private fun isToday(day: String): Boolean {
        val pre = Calendar.getInstance()
        pre.time = Date(System.currentTimeMillis())
        val predate = Calendar.getInstance()
        predate.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day)
        // Compares only the year and the day of year in the default time zone, so any time on the
        // current calendar day matches; a string that does not parse throws.
        return predate.get(Calendar.YEAR) == pre.get(Calendar.YEAR) && predate.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR) == 0
    }

    /**
     * 判断是否是昨天
     */
    private fun isYesterday(day: String): Boolean {
        val pre = Calendar.getInstance()
        pre.time = Date(System.currentTimeMillis())
        val predate = Calendar.getInstance()
        predate.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(day)
        // A day-of-year difference of -1 counts only within the same year, so a 31 December date
        // does not match when today is 1 January.
        return predate.get(Calendar.YEAR) == pre.get(Calendar.YEAR) && predate.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR) == -1
    }


    /**
     * Returns only the "HH:mm" part of a "yyyy-MM-dd HH:mm:ss" string, e.g. "2024-03-05 14:07:59"
     * gives "14:07"; null or empty gives "", and a string that does not parse throws.
     */
    fun DateToTime(dataStr: String?): String {
        var dataStr = dataStr
        if (dataStr == null || dataStr.isEmpty()) {
            return ""
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val d = sdf.parse(dataStr)

        val t = d.time
        dataStr = SimpleDateFormat("HH:mm").format(Date(t))
        return dataStr
    }


    fun TimeTOChinese(date: String?, type: String): String {
        if (date == null || date.isEmpty()) {
            return ""
        }
        var dataStr = date
        // type must describe the incoming string; a mismatch throws from parse, and the result is
        // always reformatted as "yyyy年MM月dd日".
        val sdf = SimpleDateFormat(type)
        val d = sdf.parse(dataStr)
        dataStr = SimpleDateFormat("yyyy年MM月dd日").format(d)
        return dataStr
    }

    fun dateToLong(date: Date?): Long {
        // A null date maps to 0.
        return date?.time ?: 0
    }

    /**
     * Date类型转字符串
     */
    fun dateToString(date: Date?, formatType: String): String {
        return SimpleDateFormat(formatType).format(date)
    }

    /**
     * Reduces "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd"; unlike DateToTime, input that does not parse
     * is returned unchanged instead of throwing.
     */
    fun formatDate(dataStr: String?): String {
        var dataStr = dataStr
        if (dataStr != null && !dataStr.isEmpty()) {

            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val d: Date
            try {
                d = sdf.parse(dataStr)
            } catch (e: Exception) {
                return dataStr
            }

            val t = d.time
            dataStr = SimpleDateFormat("yyyy/MM/dd").format(Date(t))

            return dataStr
        } else {
            return ""
        }

    }

    /**
     * 将时间从 yyyy-MM-dd HH:mm:ss 格式化为 yyyy/MM/dd HH:mm
     *
     * @param dataStr 时间字符串
     * @return yyyy/MM/dd HH:mm
     */
    fun formatTime(dataStr: String?): String {
        var dataStr = dataStr
        if (dataStr != null && !dataStr.isEmpty()) {

            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val d: Date
            try {
                d = sdf.parse(dataStr)
            } catch (e: Exception) {
                // Input that does not parse comes back as given, as in formatDate.
                return dataStr
            }

            val t = d.time
            dataStr = SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(t))

            return dataStr
        } else {
            return ""
        }

    }

    fun gapDayToTime(n: Int): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Offsets by n fixed 24-hour periods, so a negative n gives past dates; e.g. n = -1
        // formats yesterday's date.
        val temp = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * n
        return sdf.format(Date(temp))
    }

    fun getDate(): String {
        val calendar = Calendar.getInstance()
        // Calendar.add keeps the day in range, so 31 August plus six months becomes the last day
        // of February.
        calendar.add(Calendar.MONTH, 6)
        val year = calendar.get(Calendar.YEAR)
        // Calendar months are 0-based, hence the +1; month and day are then zero-padded by hand to
        // form "yyyy/MM/dd".
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        return year.toString() + "/" + (if (month < 10) "0$month" else month) + "/" + (if (day < 10) "0$day" else day)
    }


    fun getDayHourAndMinute(time: String, simpleDate: String? = null) :String{

        try {
            // With no pattern given, the input must be in "yyyy-MM-dd'T'HH:mm:ss" form; any parse
            // failure returns "--".
            val sdf = if (simpleDate.isNullOrEmpty()){ SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)}else{SimpleDateFormat(simpleDate, Locale.CHINA)}
            val d =sdf.parse(time)
            // Positive when the time is in the future; each part below is truncated toward zero,
            // so a past time yields negative parts.
            val delta = d.time-System.currentTimeMillis()

            // Example: a delta of 90,061,000 ms gives 1 day, the 3,661,000 left gives 1 hour, and
            // the 61,000 left gives 1 minute, so "1天1小时1分"; leftover seconds are dropped.
            val days=(delta/(1000 * 60 * 60 * 24)).toInt()
            val hours = ((delta-days* (1000 * 60 * 60 * 24L))/(1000 * 60 * 60)).toInt()
            val miu = ((delta- days* (1000 * 60 * 60 * 24L)-hours*(1000 * 60 * 60))/(1000 * 60)).toInt()

            return "$days" +"天"+"$hours"+"小时"+miu+"分"

        }catch (e:Exception){
            return "--"
        }


    }


    /**
     * Moves the passed Calendar to the last day of its month and returns that date as
     * "yyyy-MM-dd"; e.g. any day in April 2024 yields "2024-04-30".
     */
    fun getFinalDayDate(calendar: Calendar): String {
        val calendarToday = Calendar.getInstance()

        calendar.add(Calendar.MONTH, 1)
        // Going to day 1 of the next month and then stepping back one day lands on the month's
        // last day whatever its length, including 29 February in leap years.
        calendar.set(calendar[Calendar.YEAR], calendar[Calendar.MONTH], 1)
        calendar.add(Calendar.DATE, -1)
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        var day = calendar.get(Calendar.DAY_OF_MONTH)
        if (day == month) {
            day = calendarToday.get(Calendar.DAY_OF_MONTH)
        } else {
            day = calendar.get(Calendar.DAY_OF_MONTH)
        }
        return year.toString() + "-" + (if (month < 10) "0$month" else month) + "-" + (if (day < 10) "0$day" else day)
    }

    /**
     * Reads only the year and month, fixes the day to "01", and leaves the Calendar unchanged.
     */
    fun getFirstDayDate(calendar: Calendar): String {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        return year.toString() + "-" + (if (month < 10) "0$month" else month) + "-" + "01"
    }

    /**
     * 获取日期间隔
     */
    fun getIntervalTime(startDate: String, endDate: String): Long {
        var formatTime: Long = 0
        try {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val endTime = simpleDateFormat.parse(endDate)
            val timeEnd = endTime.time
            val beginTime = simpleDateFormat.parse(startDate)
            val timeBegin = beginTime.time
            // The absolute difference in milliseconds, so argument order does not matter; a parse
            // failure leaves 0.
            formatTime = Math.abs(timeEnd - timeBegin)
            return formatTime
        } catch (e: Exception) {
        }
        return formatTime
    }

    fun getIntervalTimeString(startDate: Date, endDate: Date): String {
        try {
            // End minus start, as in the String overload.
            var interval = endDate.time - startDate.time
            // The thresholds are strict: exactly 86,400,000 ms falls to the hour branch and prints
            // "24小时0分", and exactly one hour prints "0小时60分".
            if (interval > 24 * 60 * 60 * 1000) {
                val dayTime= (interval /(24 *60 * 60 *1000)).toInt()
                // Example: 90,061,000 ms gives 1天1小时1分; seconds are dropped in every branch except
                // the last.
                val hoursTime=((interval- dayTime* (24 *60 * 60 *1000L))/(60 * 60 *1000)).toInt()
                val miuteTime=((interval- dayTime* (24 *60 * 60 *1000L)-hoursTime*(60 * 60 * 1000))/(60 *1000)).toInt()
                return "$dayTime"+"天"+"$hoursTime"+"小时"+miuteTime+"分"
            } else if (interval > 60 * 60 * 1000) {
                val hoursTime =(interval/(60 * 60 * 1000)).toInt()
                val miuteTime=((interval- hoursTime*(60 * 60 * 1000))/(60 *1000)).toInt()
                return "$hoursTime"+"小时"+miuteTime+"分"
            } else if (interval > 60 * 1000) {
                return "0"+"小时"+ (interval/(60 * 1000)).toInt() +"分"
            } else {
                // Below a minute, only whole seconds are shown; a negative interval also ends
                // here, e.g. -5,000 ms prints "0小时0分钟-5秒".
                return "0小时0分钟"+interval/(1000)+"秒"
            }
        } catch (e: Exception) {
            return ""
        }

    }

    /**
     * 获取当前时间
     */
    fun getNowTime(): String {
        // The round-trip through longToDate drops milliseconds, and the same pattern then formats
        // the result.
        var timeInterval= longToDate(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss")
        return dateToString(timeInterval,"yyyy-MM-dd HH:mm:ss")
    }

    /**
     * 获取今天指定时分的时间
     */
    fun getSignTime(hours:Int , minutes:Int): Calendar {
        // Starts from the current moment, so the date part is today; Calendar is lenient by
        // default, so hours = 25 rolls over to 01:00 tomorrow.
        val morningRing:Calendar=Calendar.getInstance();
        morningRing.set(Calendar.HOUR_OF_DAY, hours);
        morningRing.set(Calendar.MINUTE, minutes);
        morningRing.set(Calendar.SECOND, 0);
        morningRing.set(Calendar.MILLISECOND, 0);
        return morningRing
    }

    /** 分钟的*/
    fun rollMinute(timeData:Calendar,count:Int):Long{
        // Changes the caller's Calendar in place and returns its new millis; a negative count
        // moves it backward.
        timeData?.add(Calendar.MINUTE,count)
        return timeData.time.time
    }

    /**
     * 根据字符串获取距1970年的天数
     */
    fun getToday(time:String,type: String):Int?{
         try {
             // 得到时间戳
             val sdf= SimpleDateFormat(type)
             var timeInterval=System.currentTimeMillis()
             // Counts whole days since the epoch by integer division of UTC millis; a parse
             // failure gives 0.
             timeInterval=(sdf.parse(time).time/(24 *60 * 60 *1000))
             return timeInterval.toInt()
         } catch (ex: Exception) {
             return 0
         }
    }
    fun getToday(timei:Long):Int?{
         try {
             SimpleDateFormat("yyyy-MM-dd")
             var timeInterval=System.currentTimeMillis()
             // Days from now until timei, truncated toward zero, so anything less than 24 hours
             // away in either direction gives 0.
             timeInterval=(timei-timeInterval)/(24 *60 * 60 *1000)
             return timeInterval.toInt()
         } catch (ex: Exception) {
             return 0
         }
    }

    /** 判断给定时间的月份或日期是否早于今天*/
    fun isDay(time:Long):Boolean{
         val timeData =Calendar.getInstance()
         timeData.setTimeInMillis(time)
         val dd= timeData.get(Calendar.DAY_OF_MONTH)
         val mm=  timeData.get(Calendar.MONTH)
         val calendar= Calendar.getInstance()
         val ddToday= calendar.get(Calendar.DAY_OF_MONTH)
         val mmToday= calendar.get(Calendar.MONTH)
         // Month and day of month are compared separately and the year is ignored; e.g. with today
         // 5 April, 20 March is true through the month and 3 May is true through the day.
         if (mm<mmToday||dd<ddToday){
             return true
         }else{
             return false
         }
    }
    /**获取现在日期*/
    fun getTodayTime():String{
        // The round-trip through "yyyy-MM-dd" resets the time to local midnight before formatting.
        var timeInterval= longToDate(System.currentTimeMillis(),"yyyy-MM-dd")
        return dateToString(timeInterval,"yyyy-MM-dd")
    }
    /**
     * 根据字符串换取字符串时间
     */
    fun stringToString(dataStr: String?): String {
        try {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)
            // Null or unparseable input ends in the catch and gives "--".
            return SimpleDateFormat("yyyy-MM-dd",Locale.CHINA).format(simpleDateFormat.parse(dataStr))
        }catch (e:Exception){
            return "--"
        }
    }
    /**
     * String类型转Date类型
     */
    fun stringToDate(dateStr: String?, formatType: String): Date? {
        if (dateStr == null || dateStr.isEmpty()) {
            return null
        } else {
            // Parse errors propagate; only null and empty input map to null.
            return SimpleDateFormat(formatType).parse(dateStr)
        }
    }

    /**
     * 获取今天的日期
     */
    fun getToDay():String{
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)+1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Gives the same padded "yyyy-MM-dd" for today as getTodayTime, built from Calendar fields
        // instead of a formatter.
        return year.toString() + "-" + (if (month < 10) "0$month" else month) + "-" + (if (day < 10) "0$day" else day)
    }

    // 日期转时间戳
    fun stringToLong(time:String):Long{
        val sdf=SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        val date=sdf.parse(time);
        // Throws on input that does not match the pattern, unlike the two-argument overload, which
        // returns 0.
        return date.time;
    }

    /**
     * 根据Date类型和类型转化为相应字符串
     */
    fun longToString(time: Long, formatType: String): String {
        // The text keeps only what formatType can express.
        return dateToString(longToDate(time, formatType), formatType)
    }

    /** Long类型转为Date类型*/
    fun longToDate(time: Long, formatType: String): Date? {
        // Formats and then parses again, so fields outside formatType are reset; e.g. with
        // "yyyy-MM-dd" the result is local midnight of that day.
        return stringToDate(dateToString(Date(time),formatType),formatType)
    }
    /**
     * monthOfYear is 0-based, as in Calendar; e.g. (2024, 1) gives "2024-02-29". The day is not
     * padded but is always at least 28.
     */
    fun getFinalDayDate( year:Int, monthOfYear:Int):String{
        val calendar = Calendar.getInstance()
        calendar.set(year, monthOfYear, 1)
        calendar.add(Calendar.MONTH, 1)
        calendar.set(calendar[Calendar.YEAR], calendar[Calendar.MONTH], 1)
        calendar.add(Calendar.DATE, -1)
        val year2 = calendar.get(Calendar.YEAR)
        val month2 = calendar.get(Calendar.MONTH) + 1
        val day2 = calendar.get(Calendar.DAY_OF_MONTH)
        return year2.toString() + "-" + (if (month2 < 10) "0$month2" else month2) + "-" + day2
    }
    /**
     * 根据字符串获取当月的日
     */
    fun getToDay(time:String?,type:String):Int{
        val sdf = SimpleDateFormat(type)
        // A parse failure, including null input, throws.
        val date = sdf.parse(time)
        val calendar= Calendar.getInstance()
        calendar.time=date
        return calendar.get(Calendar.DAY_OF_MONTH)
    }
    /**
     * 判断时间与当前时间相差是否在指定天数内
     */
    @SuppressLint("SimpleDateFormat")
    fun isTimes(time: String,day: Int): Boolean {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // The string is parsed as local midnight, so at 10:00 now, yesterday's date is 34
            // hours away and fails for day = 1.
            val instansTime = sdf.parse(time).time
            val base = 1000L * 60 * 60 * 24
            val timeInterval =System.currentTimeMillis()
            return Math.abs((timeInterval - instansTime)) <= base * day
        } catch (ex: Exception) {
            return false
        }
    }

    fun stringToLong(timei: String?, formatType: String): Long {
        try {
            if (timei.isNullOrEmpty()){
                return 0
            }else {
                // 得到时间戳
                val sdf = SimpleDateFormat(formatType)
                // Null, empty and unparseable input all yield 0.
                return (sdf.parse(timei).time )
            }
        } catch (ex: Exception) {
            return 0
        }
    }

    fun getTimeLabel(date: String): String{
        if (date.isEmpty()) {
            return ""
        }
        val currentTime = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Throws if date does not parse; only empty input is guarded.
        val time = sdf.parse(date).time
        // min 1m
        val minute: Long = 1000 * 60
        val hour = minute * 60
        val distance = currentTime - time
        var content = ""
        // Branches are checked in order: under a minute, including future times, gives "刚刚"; under
        // an hour gives whole minutes, e.g. 150,000 ms shows "2分钟前"; then today, then yesterday,
        // and otherwise "yyyy/MM/dd HH:mm".
        when {
            distance < minute -> return  "刚刚"
            distance >= minute && distance < hour -> return  "${distance/minute}分钟前"
            isToday(date) -> {
                val sdfDay = SimpleDateFormat("HH:mm")
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                // AM_PM 0 is morning; the clock text stays in 24-hour "HH:mm", so 14:30 shows as
                // "今天 下午14:30".
                if (calendar.get(Calendar.AM_PM) == 0) {
                    content = "今天 上午" + sdfDay.format(Date(time))
                }else{
                    content = "今天 下午" + sdfDay.format(Date(time))
                }
            }
            isYesterday(date) -> {
                val sdfDay = SimpleDateFormat("HH:mm")
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = time
                if (calendar.get(Calendar.AM_PM) == 0) {
                    content = "昨日 上午" + sdfDay.format(Date(time))
                }else{
                    content = "昨日 下午" + sdfDay.format(Date(time))
                }
            }
            else -> content = SimpleDateFormat("yyyy/MM/dd HH:mm").format(Date(time))
        }
        return content
    }

    /** 获取相差的时间*/
    fun getIntervalTime(startDate:String):Long{
        var formatTime: Long = 0
        try {
            //设置日期格式
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            //获取系统当前时间
            val endTime = System.currentTimeMillis()
            val beginTime =simpleDateFormat.parse(startDate)
            // The result is now minus start, so a future start gives a negative value; a parse
            // failure returns 0.
            val timeBegin = beginTime.time
            //计算相差的毫秒数
            var d=endTime - timeBegin
            //返回相差时间
            return d
        } catch (e: Exception) { }
        return formatTime
    }


    /**
     * 根据时间来改变格式为各种格式
     *
     * @param time 带"-"的时间字符串 2016-08-16 17:15:00
     * @return format=0，返回"08/16 17:15" <br></br>
     * format=1，返回"2016-08-16" <br></br>
     * format=2，返回"17:15:00" <br></br>
     * 其他，返回"2016/08/16" <br></br>
     */
    fun formatDate(time: String?, format: Int): String {
        var forMat = ""
        if (time == null || time.isEmpty()) {
            return forMat
        }
        try {
            // Any parse failure leaves forMat empty, so "" is returned.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
            val l = date.time
            var sdf: SimpleDateFormat? = null
            when (format) {
                0 ->
                    // 11/26 18:38
                    sdf = SimpleDateFormat("MM/dd HH:mm")
                1 ->
                    // 2016-11-11
                    sdf = SimpleDateFormat("yyyy-MM-dd")
                2 ->
                    // 17:00:00
                    sdf = SimpleDateFormat("HH:mm:ss")
                else -> sdf = SimpleDateFormat("yyyy/MM/dd")
            }
            forMat = sdf.format(Date(l))
        } catch (e: Exception) {
        }

        return forMat
    }

    /**
     *  将 yyyy-MM-dd HH:mm:ss 时间字符串转为 yyyy-MM-dd 日期
     */
    fun getToDay(dataStr: String?): String {
        if (dataStr == null || dataStr.isEmpty()) {
            return ""
        }
        // A parse failure propagates from stringToDate.
        return dateToString(stringToDate(dataStr, "yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd")
    }

    /*返回星期*/
    fun getWeek(satrtTime: String?): String {
        // "Wednesday";
        try {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(satrtTime)
            val l = date.time
            // "EEEE" uses the default locale, so the language of the day name follows the device;
            // null or unparseable input returns "".
            val sdf = SimpleDateFormat("EEEE")
            return sdf.format(Date(l))
        } catch (e: Exception) {
            return ""
        }

    }

    /**
     * Parses both strings as "yyyy-MM-dd HH:mm:ss"; if either one fails, "" is returned instead of
     * a label.
     */
    fun getIntervalTimeString(startDate: String, endDate: String): String {
        try {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val timeEnd = simpleDateFormat.parse(endDate).time
            val timeBegin = simpleDateFormat.parse(startDate).time
            // End minus start here, as in the Date overload, with the same strict thresholds.
            val interval = timeEnd - timeBegin
            if (interval > 24 * 60 * 60 * 1000) {
                val dayTime= (interval /(24 *60 * 60 *1000)).toInt()
                val hoursTime=((interval- dayTime* (24 *60 * 60 *1000L))/(60 * 60 *1000)).toInt()
                val miuteTime=((interval- dayTime* (24 *60 * 60 *1000L)-hoursTime*(60 * 60 * 1000))/(60 *1000)).toInt()
                return "$dayTime"+"天"+"$hoursTime"+"小时"+miuteTime+"分"
            } else if (interval > 60 * 60 * 1000) {
                val hoursTime =(interval/(60 * 60 * 1000)).toInt()
                val miuteTime=((interval- hoursTime*(60 * 60 * 1000))/(60 *1000)).toInt()
                return "$hoursTime"+"小时"+miuteTime+"分"
            } else if (interval > 60 * 1000) {
                return "0"+"小时"+ (interval/(60 * 1000)).toInt() +"分"
            } else {
                return "0小时0分钟"+interval/(1000)+"秒"
            }
        } catch (e: Exception) {
            return ""
        }
    }
}
