/*
 * Styles the TextView once, in its constructor. Every size is given in dp and converted to pixels
 * with the screen density.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * A count badge: white text centred on a red pill. Callers set the text ("3", "99+") and the
 * visibility.
 */
class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    init {
        val density = resources.displayMetrics.density
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#F5484F"))
            // The 9 dp corner radius is half of the 18 dp minimum height, so a short badge is a
            // circle and longer text stretches it into a pill.
            cornerRadius = 9 * density
        }
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        minWidth = (18 * density).toInt()
        minHeight = (18 * density).toInt()
        // Only horizontal padding is added, so wider text makes the pill grow sideways.
        setPadding((5 * density).toInt(), 0, (5 * density).toInt(), 0)
    }
}
