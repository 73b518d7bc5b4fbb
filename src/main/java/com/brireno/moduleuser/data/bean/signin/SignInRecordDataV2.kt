/*
 * Holds one day's attendance summary: late and early counts with their minutes, absent days, and
 * the rest, leave and exception flags.
 */
package com.brireno.moduleuser.data.bean.signin

/**
 * Only slipFlag and workHours are non-nullable.
 */
data class SignInRecordDataV2(
    val absentDays: Double?,
    val earlyMinutes: Double?,
    val earlyTimes: Int?,
    val exception: Boolean?,
    val lateMinutes: Double?,
    val lateTimes: Int?,
    val restSw: Boolean?,
    val slipFlag: Boolean,
    val workDate: String?,
    val leave: Boolean?,
    val workHours : Double

)
