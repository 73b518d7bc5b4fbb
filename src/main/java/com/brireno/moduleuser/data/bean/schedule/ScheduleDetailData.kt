/*
 * Immutable holder of one schedule entry's details; every field is a required non-null string,
 * including the start and end times.
 */
package com.brireno.moduleuser.data.bean.schedule

data class ScheduleDetailData(
    val time: String,
    val title: String,
    val content: String,
    val address: String,
    val type: String,
    val workName: String,
    val plan: String,
    val theme: String,
    val startTime: String,
    val endTime: String,
    val participant: String
)
