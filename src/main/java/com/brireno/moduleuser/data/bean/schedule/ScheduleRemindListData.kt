/*
 * Pairs a reminder's lead amount with its unit, both mutable strings.
 */
package com.brireno.moduleuser.data.bean.schedule

data class ScheduleRemindListData(var fdBeforeTime:String,var fdTimeUnit: String)
