/*
 * Carries one day's nullable punch start and end times, its leave type and interval with their
 * names, three flags and optional records.
 */
package com.brireno.moduleuser.data.bean.signin

data class DayDetailData(
        val punchStartDt:String?,
        val punchEndDt:String?,
        val leaveType:String,
        val leaveTypeName:String,
        val leaveInterval:String,
        val leaveIntervalName:String,
        val slipFlag:Boolean,
        val isLeave:Boolean,
        val isHoliday:Boolean,
        val records:ArrayList<DayRecordData>?)
