/*
 * A horizontal scroll view that also takes over a gesture once the finger has moved more than 50
 * pixels both across and down, with more horizontal than vertical travel.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class MyHorizontalScrollView : HorizontalScrollView {
    private var downX = 0f
    private var downY = 0f

    constructor(context: Context): super(context)
    constructor(context: Context,attr:AttributeSet): super(context,attr)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        var intercept =  super.onInterceptTouchEvent(ev)
        // Action 0 is ACTION_DOWN, which records the start point, and 2 is ACTION_MOVE. A move of
        // 80 by 60 is taken over; a move of 80 by 20 is left to the default check, because both
        // distances must pass 50.
        when(ev?.action){
            0 -> {
                downX = ev.x
                downY = ev.y
            }
            2 -> {
                val moveX = Math.abs(ev.x - downX)
                val moveY = Math.abs(ev.y - downY)
                if (moveX > 0 || moveY > 0) {
                    // 当水平滚动距离大于垂直滚动距离时判断用户是想滚动ScrollView
                    if (moveX > 50F && moveY > 50F && moveX > moveY ) {
                        intercept = true
                        requestDisallowInterceptTouchEvent(true)
                    }
                }
            }
            else -> {}
        }
        return intercept
    }
}
