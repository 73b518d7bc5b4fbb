/*
 * A confirmation dialog with a message, a cancel button and a confirm button. ScheduleDialogBuild
 * gathers the cancel label, the message and the confirm handler, then copies them into a new
 * dialog in build(). show() writes the message and the cancel label into the views after
 * super.show(). Either button closes the dialog, and the confirm button first calls the supplied
 * handler with the clicked view.
 */
package com.brireno.moduleuser.ui.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.brireno.moduleuser.R
import com.brireno.modulebase.view.dialog.BaseDialog

/**
 * Description: 班次确认对话框
 */
class ScheduleConfirmDialog(context: Context) : BaseDialog(context) {

    class ScheduleDialogBuild(private val context: Context) {
        private var dialog: ScheduleConfirmDialog? = null
        private var cancelText: String? = null
        private var contentText: String? = null
        private var confirmListener: View.OnClickListener? = null

        fun build(): ScheduleConfirmDialog {
            dialog = ScheduleConfirmDialog(context)
            dialog!!.cancelText = cancelText
            // The builder's content text becomes the dialog's titleText, which is shown in
            // titleTv.
            dialog!!.titleText = contentText
            dialog!!.confirmListener = confirmListener
            return dialog!!
        }

        fun setCancelText(cancelStr: String): ScheduleDialogBuild {
            this.cancelText = cancelStr
            return this
        }

        fun setContentText(content: String): ScheduleDialogBuild {
            this.contentText = content
            return this
        }

        fun setConfirmListener(click: View.OnClickListener): ScheduleDialogBuild {
            this.confirmListener = click
            return this
        }
    }

    private var cancelText: String? = null
    private var titleText: String? = null
    private var confirmListener: View.OnClickListener? = null
    private lateinit var titleView: TextView
    private lateinit var cancelView: TextView
    private lateinit var confirmView: TextView

    init {
        setContentView(R.layout.dialog_schedule_confirm)
        titleView = findViewById(R.id.titleTv)
        cancelView = findViewById(R.id.cancelTv)
        confirmView = findViewById(R.id.confirmTv)

        cancelView.setOnClickListener {
            dismiss()
        }

        confirmView.setOnClickListener {
            // The handler is optional, so with none set the confirm button only dismisses. The
            // handler runs before dismiss(), so the dialog is still open while it executes.
            confirmListener?.onClick(it)
            dismiss()
        }
    }

    /**
     * The confirm button's label is never assigned here, so it keeps the text from the layout.
     */
    override fun show() {
        super.show()

        titleView.text = titleText

        cancelView.text = cancelText
    }
}
