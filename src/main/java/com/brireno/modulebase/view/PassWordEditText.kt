/*
 * An EditText that toggles password visibility when a finger lifts over its right compound
 * drawable. onTouchEvent hit-tests ACTION_UP against the right padding strip, and toggleDrawable
 * flips isShowContent, swaps the eye icon and changes the input type. The event still goes to
 * super, so normal focus and cursor handling keep working.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import com.brireno.modulebase.R

class PassWordEditText : EditText {

    private var isShowContent = false

    constructor(context: Context) : super(context)
    /**
     * With attributes, the field starts hidden and shows the closed-eye icon.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.common_ic_eye_close, 0)
    }

    /**
     * The hidden state combines text class with the password variation; the shown state sets the
     * visible-password variation.
     */
    private fun toggleDrawable() {
        if (isShowContent) {
            isShowContent = false
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.common_ic_eye_close, 0)
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            isShowContent = true
            setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.common_ic_eye_open, 0)
            inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // totalPaddingRight covers the drawable plus its padding, so a hit is any x in
                // (width - totalPaddingRight, width) inside the view's height.
                val eventX = event.x.toInt()
                val eventY = event.y.toInt()
                // touch inside the right-hand drawable area
                if (eventX > width - totalPaddingRight && eventX < width
                        && eventY > 0 && eventY < height) {
                    toggleDrawable()
                    //每次点击后输入框光标移动到最后
                    setSelection(text.length)
                }
            }
        }
        // The toggle does not consume the touch.
        return super.onTouchEvent(event)
    }
}
