/*
 * Converts dp and sp values to pixels using the context's display metrics.
 */
package com.brireno.modulebase.utils

import android.content.Context
import android.util.TypedValue

object TransitionPx {
    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncation rounds to the nearest pixel; e.g. density 2.0 and 10.3dp
        // give 21.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    fun sp2px(context: Context, spValue: Float): Float {
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Unlike dip2px, the added 0.5 stays in the Float result.
        return spValue * fontScale + 0.5f
    }

    fun sp2px2(context: Context, value: Float): Float {
        val r = context.resources
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, r.displayMetrics)
    }
}
