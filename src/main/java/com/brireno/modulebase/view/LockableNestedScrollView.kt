/*
 * A NestedScrollView whose touch scrolling can be switched off: while locked it neither intercepts
 * nor handles touch events, and the super calls are skipped.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class LockableNestedScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : NestedScrollView(context, attrs, defStyle) {
    private var scrollable = true

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scrollable && super.onTouchEvent(ev)
    }

    /**
     * Takes effect from the next touch event onward.
     */
    fun setScrollingEnabled(enabled: Boolean) {
        scrollable = enabled
    }
}
