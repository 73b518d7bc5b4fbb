/*
 * Shows a full-screen popup from the confirm layout, anchored to the bottom of a parent view. The
 * init block sets up the window once. toggleAtBottom shows the popup when it is hidden and
 * dismisses it when it is showing, so repeated calls alternate.
 */
package com.brireno.modulecommand.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.brireno.modulecommand.R

class ActivityPopup(private val mContext: Activity) : PopupWindow() {
    init {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_confirm, null)
        contentView = view
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        isTouchable = true
        isFocusable = true
        update()
        // Dismiss when the touch is released above the confirm area
        contentView.setOnTouchListener(View.OnTouchListener { v, event ->
            val confirmTop =
                v.findViewById<View>(R.id.confirmLt).top.toFloat()
            val touchY = event.y
            if (event.action == MotionEvent.ACTION_UP && touchY < confirmTop) {
                dismiss()
            }
            // Returning true consumes the touch, so the popup keeps receiving the rest of the
            // gesture; without it the ACTION_UP check above would never be reached.
            true
        })
    }

    fun toggleAtBottom(parent: View) {
        if (!isShowing) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        } else {
            dismiss()
        }
    }
}
