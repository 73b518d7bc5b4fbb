/*
 * Callbacks: one receives the selected ScheduleBean, the other takes no arguments.
 */
package com.brireno.moduleuser.ui.views.schedule

interface ScheduleListener {
    fun onScheduleSelected(schedule: ScheduleBean)
    fun onScheduleCleared()
}
