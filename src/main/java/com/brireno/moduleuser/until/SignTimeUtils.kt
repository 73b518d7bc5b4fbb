/*
 * Turns "HH:mm" sign-in settings and time-picker labels into numbers and classifies a sign-in
 * against a work window. Times of day are passed to TimeFomateUtils.getSignTime, whose millis are
 * then compared with a parsed "yyyy-MM-dd HH:mm:ss" timestamp. A single instance is shared through
 * lazy double-checked creation.
 */
package com.brireno.moduleuser.until

import android.graphics.Color
import android.widget.TextView
import com.brireno.modulebase.utils.TimeFomateUtils
import java.util.Calendar

class SignTimeUtils {

    companion object {
        @Volatile
        private var instance: SignTimeUtils? = null

        fun getInstance(): SignTimeUtils {
            instance?.let { return it }

            return synchronized(this) {
                instance ?: SignTimeUtils().also { instance = it }
            }
        }
    }

    fun styleSelectHint(view: TextView) {
        if (view.text == "请选择") {
            view.setTextColor(Color.parseColor("#1D1D1D"))
            // setTextSize(float) takes scaled pixels.
            view.textSize = 34f
        }
    }

    fun parseSignTimeMillis(time: String): Long {
        val timeBuilder = time.split(":")
        // Both the hour and the minute must be present, or indexing and toInt() throw.
        val signTime = TimeFomateUtils.getSignTime(timeBuilder[0].toInt(), timeBuilder[1].toInt())
        return signTime.timeInMillis
    }

    /**
     * 0：在上下班时间内；1：早于上班时间；2：晚于下班时间
     */
    fun checkTimeInRange(time: String, starTime: String, endTime: String): Int {
        val timeBuilder = starTime.split(":")
        var signStartTime =
            TimeFomateUtils.getSignTime(timeBuilder[0].toInt(), timeBuilder[1].toInt()).time.time

        val endSignBuilder = endTime.split(":")
        var signEndTime =
            TimeFomateUtils.getSignTime(
                endSignBuilder[0].toInt(),
                endSignBuilder[1].toInt()
            ).time.time
        val signDate = DateUtils.parseDate(time, "yyyy-MM-dd HH:mm:ss")
        val signTime = DateUtils.toMillis(signDate!!)

        // The bounds are inclusive: a timestamp equal to the start or end gives 0, after the end
        // gives 2 and before the start gives 1.
        return if (signStartTime > signTime || signEndTime < signTime) {
            if (signTime > signEndTime) 2
            else if (signTime < signStartTime) 1
            else 3
        } else 0
    }

    fun parseStartHour(text: String): Int {
        return if (text == "选择时间" || text == "请选择") {
            Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        } else {
            var targetTime : String
            // Either placeholder means nothing has been chosen yet, so the current time is used.
            // Otherwise the label is removed and the rest trimmed, so "上班时间 09:30" gives "09:30".
            targetTime = if(text.contains("上班时间")){
                text.replace("上班时间","")
            } else text.replace("下班时间","")
            targetTime = targetTime.trim()
            targetTime.split(":")[0].toInt()
        }
    }

    fun parseStartMinute(text: String): Int {
        return if (text == "选择时间" || text == "请选择") {
            Calendar.getInstance().get(Calendar.MINUTE)
        } else {
            var targetTime : String
            targetTime = if(text.contains("上班时间")){
                text.replace("上班时间","")
            } else text.replace("下班时间","")
            targetTime = targetTime.trim()
            targetTime.split(":")[1].toInt()
        }
    }
}
