/*
 * Holds one attendance anomaly record; most nullable fields default to null and counts to zero, so
 * callers pass only what applies.
 */
package com.brireno.moduleuser.data.bean.signin

data class AnomalyData(
    var workDate: String?,
    val leaveType: String? = null,
    val leaveTypeName: String? = null,
    val dateType: String? = null,
    val dateTypeName: String? = null,
    var durationDays: Double? = null,
    val durationUnit: String? = null,
    val lateMinutes: Int = 0,
    val actualStartDt: String? = null,
    val earlyMinutes: Int = 0,
    val actualEndDt: String?,
    val absentDays: Double = 0.0,
    val endCardNbr: String? = null,
    val startCardNbr: String? = null,
    val exception: Boolean?,
    var isFalse: Boolean = false,
    var leaveIntervalName: String? = null,
    var leaveIndex: Int = 0,
)
