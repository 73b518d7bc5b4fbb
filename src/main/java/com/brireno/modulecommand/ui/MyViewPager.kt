/*
 * Shows a ViewPager whose swipe paging stays off until setScrollable(true) is called. Its height
 * is set to fit the tallest child page rather than filling its parent.
 */
package com.brireno.modulecommand.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * description  不可滑动的ViewPager
 */
class MyViewPager : ViewPager {

    /**
     * Starts false, so a new pager ignores swipes by default.
     */
    private var scrollable = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Because of the short circuit, the base class never sees the event while scrolling is
        // off, so it can never begin a drag.
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    /**
     * Measures every child with an unbounded height, then gives the pager exactly the largest
     * child height. For example, pages 300 and 500 pixels tall give a pager 500 pixels tall. With
     * no children the height is 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var heightMeasureSpec = heightMeasureSpec
        var height = 0
        for (i in 0 until childCount) {

            val child = getChildAt(i)
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            if (h > height)
                height = h
        }

        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false while scrolling is off leaves the touch for other views to handle.
        return scrollable && super.onTouchEvent(ev)
    }

    fun setScrollable(scrollable: Boolean) {
        this.scrollable = scrollable
    }
}
