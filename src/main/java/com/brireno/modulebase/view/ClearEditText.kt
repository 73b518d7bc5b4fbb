/*
 * Keeps the clear icon in step with focus and text. Focus changes go through sethasFocus and text
 * changes through the watcher; both call setClearIconVisible, which swaps only the right compound
 * drawable. The icon is resolved once at construction and reused from then on.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.brireno.modulebase.R

/**
 * An EditText with a clear icon at its right end (the layout's right drawable, or
 * common_ic_clear). The icon shows while the field has focus and text; tapping it empties the
 * field. Callers that set their own OnFocusChangeListener report focus through sethasFocus.
 */
class ClearEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    /**
     * compoundDrawables[2] is the right drawable set in the layout; when there is none, the
     * module's clear icon is loaded.
     */
    private val clearDrawable: Drawable =
        compoundDrawables[2] ?: ContextCompat.getDrawable(context, R.mipmap.common_ic_clear)!!
    private var hasFocus = false

    init {
        // setCompoundDrawables draws nothing without bounds, so they are set to the icon's
        // intrinsic size first.
        clearDrawable.setBounds(0, 0, clearDrawable.intrinsicWidth, clearDrawable.intrinsicHeight)
        // Hidden at start; the icon first appears on a focus change or a text change.
        setClearIconVisible(false)
        setOnFocusChangeListener { _, focused -> sethasFocus(focused) }
        addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Text that changes while the field has no focus, such as text set from code,
                // leaves the icon as it was.
                if (hasFocus) {
                    setClearIconVisible(s.isNotEmpty())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    fun sethasFocus(hasFocus: Boolean) {
        this.hasFocus = hasFocus
        // Losing focus hides the icon even when text remains.
        setClearIconVisible(hasFocus && text.isNotEmpty())
    }

    fun setClearIconVisible(visible: Boolean) {
        // The left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(
            compoundDrawables[0], compoundDrawables[1],
            if (visible) clearDrawable else null, compoundDrawables[3]
        )
    }

    /**
     * A release on the icon (between the text area's right edge and the right padding) clears the
     * text.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A null right drawable means the icon is hidden, so taps in that area do nothing.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null) {
            // totalPaddingRight includes the icon's width. For example, with width 300 px,
            // totalPaddingRight 60 and paddingRight 12, a release with x between 240 and 288
            // clears the field.
            if (event.x > width - totalPaddingRight && event.x < width - paddingRight) {
                setText("")
            }
        }
        // The event still reaches EditText, so cursor and focus handling work as usual.
        return super.onTouchEvent(event)
    }
}
