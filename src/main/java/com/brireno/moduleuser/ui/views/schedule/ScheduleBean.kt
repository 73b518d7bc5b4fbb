/*
 * One schedule entry with its dates, type, edit flag, type label and mutable start and end
 * positions.
 */
package com.brireno.moduleuser.ui.views.schedule

data class ScheduleBean(var id: String, val title: String, val type: Int, val startDate: String, val endDate: String, var startPosition: Float = 0F, var endPosition: Float = 0F, val ifEdit: String?, val typeStr:String)
