/*
 * A ViewPager that never intercepts or consumes touch events, so swiping cannot change pages and
 * touches stay with the page content.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }
}
