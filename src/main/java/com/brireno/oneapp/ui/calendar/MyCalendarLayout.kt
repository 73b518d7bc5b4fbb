/*
 * Reports the calendar content as scrolled to the top when a RecyclerView inside the second child
 * is at vertical offset zero, and falls back to CalendarLayout's own check otherwise.
 */
package com.brireno.oneapp.ui.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.haibin.calendarview.CalendarLayout

class MyCalendarLayout(context: Context, attrs: AttributeSet) : CalendarLayout(context, attrs) {

    override fun isScrollTop(): Boolean {

        return if (getChildAt(1) is LinearLayout) {

            val llCalendar = getChildAt(1) as LinearLayout
            // Precondition: the child at index 4 must be a RecyclerView, or this cast throws.
            val rvWeek = llCalendar.getChildAt(4) as RecyclerView

            rvWeek.computeVerticalScrollOffset() == 0
        } else {

            super.isScrollTop()
        }
    }
}
