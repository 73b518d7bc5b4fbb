/*
 * Shows a two-button dialog that reports the choice to a SubmitListener and then dismisses. The
 * view with id cancelTv calls onConfirm and tv_reject calls onReject. If no listener is set,
 * either button only closes the dialog.
 */
package com.brireno.moduletravel.dialog

import android.content.Context
import android.widget.TextView
import com.brireno.moduletravel.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.dialog.BaseDialog

class SubmitDialog(context: Context) : BaseDialog(context) {
    private var listener: SubmitListener? = null
    init {
        setContentView(R.layout.dialog_examine_suggest)
        findViewById<TextView>(R.id.cancelTv).setOnClickListenerWithTrigger {
            listener?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_reject).setOnClickListenerWithTrigger {
            listener?.onReject()
            dismiss()
        }
    }

    fun setListener(listener: SubmitListener) {
        this.listener = listener
    }

    interface SubmitListener{
        fun onConfirm()
        fun onReject()
    }
}
