/*
 * Immutable placement of one schedule entry: its id, title, type and row index, plus its bounding
 * box and width.
 */
package com.brireno.moduleuser.ui.views.schedule

data class ScheduleItem(
        val id: String,
        val title: String,
        val type: Int,
        val row: Int,
        val left: Float,
        val top: Float,
        val right: Float,
        val bottom: Float,
        val width: Float)
