/*
 * Shows a number that counts from the value currently displayed to a new one. updateText parses
 * the current text as a float; on the first call it starts from 0 instead. If the current value is
 * null or zero after that, the new text does not parse, or the two values are equal, the text is
 * set directly. Otherwise a linear ValueAnimator runs for DURATION ms and writes formatted values,
 * at most about every fifth of the run.
 */
package com.brireno.modulebase.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.AppCompatTextView
import java.text.NumberFormat

class NumberTextView : AppCompatTextView {

    private var DURATION: Long = 400

    private var isFirstLoading = true

    constructor(context: Context) : super(context, null)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun updateText(text: String) {
        val number = this.text.toString().toFloatOrNull()
        val oldNumber = if (isFirstLoading) {
            isFirstLoading = false
            0f
        } else {
            // After the first call, a shown zero or non-number skips the animation, so counting up
            // from 0 happens only on first load.
            if (number == null || number == 0f) {
                setText(text)
                return
            }
            number
        }

        val newNumber = text.toFloatOrNull()
        // Example: the view shows "12.5" and updateText("20") is called, so the count runs 12.5 →
        // 20; updateText("abc") just shows "abc".
        if (newNumber == null || oldNumber == newNumber) {
            setText(text)
            return
        }

        // At most two decimals and no grouping, so 3.14159 shows as "3.14" and 1234.5 as "1234.5".
        val format = NumberFormat.getNumberInstance()
        format.maximumFractionDigits = 2
        format.isGroupingUsed = false

        val valueAnimate: ValueAnimator = ValueAnimator.ofFloat(oldNumber, newNumber).apply {
            this.duration = DURATION
            this.interpolator = LinearInterpolator()
        }

        var lastAnimatedFraction = 0f
        // lastAnimatedFraction is local to each call, so every animation throttles on its own; a
        // 400 ms run updates about six times.
        valueAnimate.addUpdateListener {
            //开始和结束情况下一直刷新 过程中介数字变化超20%刷新
            if (it.animatedFraction == 0f
                    || it.animatedFraction == 1f
                    || it.animatedFraction - lastAnimatedFraction >= 0.2) {
                setText(format.format(it.animatedValue))
                lastAnimatedFraction = it.animatedFraction
            }
        }
        valueAnimate.start()
    }
}
