/*
 * Shows a simple title-and-message dialog built through its nested Builder, which gathers optional
 * text and a click listener and copies them onto a new dialog in create(). The views are looked up
 * at construction, but the stored text and close-icon handler are only applied in show(), after
 * super.show().
 */
package com.brireno.modulebase.view.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brireno.modulebase.R

class MsgDialog(context: Context) : BaseDialog(context) {

    private var listener: View.OnClickListener? = null
    private var contentStr: String? = null
    private var titleStr: String? = null
    private var contentTv: TextView? = null
    private var titleTv: TextView? = null
    private var closeIv: ImageView? = null

    init {
        setContentView(R.layout.common_activity_dialog)

        titleTv = findViewById(R.id.titleTv)
        contentTv = findViewById(R.id.contentTv)
        closeIv = findViewById(R.id.closeIv)
    }

    /**
     * Each create() call builds a fresh MsgDialog from the values set so far, and any value not
     * set stays null.
     */
    class Builder(val context: Context) {

        private var listener: View.OnClickListener? = null
        private var dialog: MsgDialog? = null
        private var contentStr: String? = null
        private var titleStr: String? = null

        fun setListener(listener: View.OnClickListener): Builder {
            this.listener = listener
            return this
        }
        
        fun setContent(content: String): MsgDialog.Builder {
            contentStr = content
            return this
        }

        fun setTitle(title: String): MsgDialog.Builder {
            titleStr = title
            return this
        }

        fun create(): MsgDialog {
            dialog = MsgDialog(context)
            dialog?.listener = listener
            dialog?.contentStr = contentStr
            dialog?.titleStr = titleStr
            return dialog!!
        }
    }


    override fun show() {
        super.show()

        titleTv?.text = titleStr
        contentTv?.text = contentStr
        // A supplied listener replaces the default dismiss on the close icon, so that listener
        // must dismiss the dialog itself if it should close.
        listener?.apply {
            closeIv?.setOnClickListener(this)
        }?:run {
            closeIv?.setOnClickListener { dismiss() }
        }

    }
}
