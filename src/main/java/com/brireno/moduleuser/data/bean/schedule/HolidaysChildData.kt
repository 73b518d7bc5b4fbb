/*
 * Pairs a date string with an integer status, and both are required.
 */
package com.brireno.moduleuser.data.bean.schedule

data class HolidaysChildData(
        val date: String,//日期
        val status: Int//状态
)
