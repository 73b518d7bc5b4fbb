/*
 * Bundles sign-in state: locations, current time, rest and slip flags, an optional schedule, and
 * the day's records.
 */
package com.brireno.moduleuser.data.bean.signin

data class SignInfoData(
    val locations: List<LocationData>,
    val curTime:String,
    val slipFlag:Boolean,
    val isRest:Boolean,
    val scheduleVo:ScheduleVo?,
    val records:List<RecordData>
)
