/*
 * Linear layout that leaves touch move events unconsumed in onTouchEvent and passes every other
 * action to LinearLayout's own handling.
 */
package com.brireno.oneapp.ui.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

class MyLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_MOVE) {
            return false
        }
        return super.onTouchEvent(event)
    }
}
