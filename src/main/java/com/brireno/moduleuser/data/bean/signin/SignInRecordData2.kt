package com.brireno.moduleuser.data.bean.signin

import com.brireno.modulebase.utils.TimeFomateUtils

/**
 * Default start and end times come from TimeFomateUtils.getToDay() when each instance is built, not
 * from workDate.
 */
data class SignInRecordData2(
    val workDate: String,
    val stratDt: String = TimeFomateUtils.getToDay() + " 08:30:00",
    val endDt: String = TimeFomateUtils.getToDay() + " 17:30:00",
    var up: DayRecordDetailData?,
    var down: DayRecordDetailData?,
    var workHours: Double,
    val exception: Boolean,
    val slipFlag: Boolean,
    val restSw: Boolean,
    val lateMinute: Int = 0,
    val earlyMinute: Int = 0,
    val absentDays: Double = 0.0
)
