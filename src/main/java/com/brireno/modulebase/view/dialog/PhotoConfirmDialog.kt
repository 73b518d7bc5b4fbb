/*
 * Shows a full-screen popup over the activity at the bottom of the given parent view, and its
 * layout holds a confirm area (confirmLt). Releasing a touch anywhere above that area's top edge
 * dismisses the popup, and showDialog() toggles it between shown and hidden.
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
import android.widget.PopupWindow
import com.brireno.modulebase.R

class PhotoConfirmDialog(var mContext: Activity) : PopupWindow() {
    init {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        //设置PopupWindow的View
        contentView = inflater.inflate(R.layout.common_dialog_photo_comfirm_layout, null)
        //设置PopupWindow弹出窗体的宽
        width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置PopupWindow弹出窗体的高
        height = ViewGroup.LayoutParams.MATCH_PARENT

        //设置PopupWindow弹出窗体可点击
        isTouchable = true

        //点击外部关闭
        isOutsideTouchable = true
        isFocusable = true

        //实例化一个ColorDrawable颜色为半透明
        val dw = ColorDrawable(-0x50000000)
        setBackgroundDrawable(dw)

        update()

        // The listener returns true for every event, so it consumes all touches that reach the
        // content view. The comparison uses confirmLt.top, which is measured from confirmLt's
        // parent.
        contentView.setOnTouchListener { v, event ->

            val confirmLt = v.findViewById<View>(R.id.confirmLt)
            val confirmLtTop = confirmLt.top
            val clickY = event.y

            if (event.action == MotionEvent.ACTION_UP){
                if(clickY < confirmLtTop){
                    this@PhotoConfirmDialog.dismiss()

                }
            }

            true
        }

    }


    fun showDialog(parent: View){
        if (!this.isShowing) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        }else{
            dismiss()
        }
    }
}
