/*
 * A mutable count paired with a start and an end float position.
 */
package com.brireno.moduleuser.ui.views.schedule

data class SchedulePool(
        var count: Int,
        var startPosition: Float,
        var endPosition: Float)
