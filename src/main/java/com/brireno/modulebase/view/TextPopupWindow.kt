/*
 * Wraps a focusable PopupWindow, dismissed by outside touches, that holds one TextView inflated
 * from common_popupwindow_text. showText sets the text and shows it anchored to a view, and hide
 * dismisses it. The popup and TextView are built once in init and reused.
 */
package com.brireno.modulebase.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.brireno.modulebase.R

class TextPopupWindow(val context: Context) {
    private var textPopupWindow: PopupWindow? = null
    private var textView: TextView? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.common_popupwindow_text, null)
        textPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        textPopupWindow?.isOutsideTouchable = true
        textPopupWindow!!.isFocusable = true
        textView = contentView.findViewById(R.id.text)

    }

    fun hide() {
        textPopupWindow?.dismiss()
    }

    fun showText(text: String, view: View) {
        textView?.text = text
        // showAsDropDown places the popup below the anchor; the negative y offset lifts it by
        // twice the anchor height plus 45 px, e.g. -125 for a 40 px anchor.
        textPopupWindow?.showAsDropDown(view, 0, -(view.height * 2 + 45), Gravity.CENTER_HORIZONTAL)
    }

}
