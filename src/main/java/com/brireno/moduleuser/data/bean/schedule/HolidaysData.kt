/*
 * Groups a name and festival with their per-date HolidaysChildData entries.
 */
package com.brireno.moduleuser.data.bean.schedule

data class HolidaysData(
        val name: String,
        val festival: String,
        val list: List<HolidaysChildData>,//日期详情
)
