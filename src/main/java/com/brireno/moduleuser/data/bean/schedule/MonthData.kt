package com.brireno.moduleuser.data.bean.schedule

/**
 * startDate is a String, not a date type, so nothing here checks its format.
 */
data class MonthData(
        val type: String,
        val isVisible: Boolean,//true 显示 false 不显示
        val startDate: String,
)
