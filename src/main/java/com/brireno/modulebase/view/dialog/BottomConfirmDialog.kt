/*
 * Shows caller-supplied content in a full-screen popup placed at the bottom of a parent view, over
 * a tinted background, with an optional cancel row. The constructor inflates the layout and wires
 * the cancel and touch-to-close handlers once. showDialog then swaps in new content each time it
 * opens the popup, or dismisses it if already open.
 */
package com.brireno.modulebase.view.dialog

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.brireno.modulebase.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

class BottomConfirmDialog(var mContext: Activity) : PopupWindow() {
    private lateinit var containerLt: LinearLayout
    private lateinit var divider: View
    private lateinit var cancelTv: View

    init {
        val view = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.common_dialog_bottom_comfirm_layout, null)
        contentView = view
        containerLt = contentView.findViewById(R.id.containerLt)
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        isTouchable = true
        isFocusable = true
        update()
        divider = contentView.findViewById(R.id.divider)
        cancelTv = contentView.findViewById(R.id.cancelTv)
        cancelTv.setOnClickListenerWithTrigger { dismiss() }
        // Releasing a touch above the container closes the popup
        contentView.setOnTouchListener { v, event ->
            val height = v.findViewById<View>(R.id.containerLt).top
            val y = event.y
            if (event.action == MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss()
                }
            }
            // Returning true consumes every touch on the content view, including ACTION_DOWN,
            // which Android requires for the later ACTION_UP to reach this listener.
            true
        }

    }


    fun showDialog(parent: View, customView: View, showAction: Boolean = true) {
        // Acts as a toggle: a call while showing only dismisses, without replacing the content.
        if (!isShowing) {
            // Clearing first keeps exactly one custom view in the container across repeated shows.
            containerLt.removeAllViews()
            containerLt.addView(customView)
            showAtLocation(parent, Gravity.BOTTOM, 0, 0)
            // With showAction false, both the cancel button and its divider leave the layout.
            cancelTv.visibility = if (showAction)View.VISIBLE else View.GONE
            divider.visibility = if (!showAction)View.GONE else View.VISIBLE
        } else {
            dismiss()
        }
    }
}
