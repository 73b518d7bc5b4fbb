/*
 * Holds one schedule's punch times as strings. The three punch times and the before and after
 * times may be null. The late and early start and end times are required.
 */
package com.brireno.moduleuser.data.bean.signin

import androidx.annotation.Keep

@Keep
data class ScheduleVo(
        val punchStartDt: String?,
        val punchMidDt: String?,
        val punchEndDt: String?,
        val punchBeforeTime:String?,
        val punchAfterTime:String?,
        val lateStartTime: String,
        val lateEndTime: String,
        val earlyStartTime: String,
        val earlyEndTime: String
)
