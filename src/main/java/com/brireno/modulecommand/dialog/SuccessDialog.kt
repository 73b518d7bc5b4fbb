/*
 * Shows a success dialog. By default the confirm button dismisses it. When confirmListener is set,
 * the click goes to that listener instead and the dialog stays open unless the listener closes it.
 */
package com.brireno.modulecommand.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.modulecommand.R

class SuccessDialog(context: Context) : BaseDialog(context) {

    private var confirmView: TextView? = null
    private var confirmListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.dialog_success)

        val poster: ImageView? = findViewById(R.id.success_iv)
        val title: TextView? = findViewById(R.id.title_tv)
        confirmView = findViewById(R.id.confirm_tv)

        // The two branches exclude each other: when a listener exists, dismissing is left entirely
        // to it.
        confirmView?.setOnClickListenerWithTrigger {
            if (confirmListener == null) {
                dismiss()
            } else {
                confirmListener?.onClick(it)
            }
        }
    }
}
