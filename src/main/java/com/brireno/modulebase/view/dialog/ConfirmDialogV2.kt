/*
 * Builds and shows a confirmation dialog with an optional title image, a message, an underlined
 * cancel action and a confirm action. Builder collects the values. create() constructs the dialog,
 * which inflates its layout and finds its views at once, and copies over only the values that were
 * set. show() calls the base show() first and then writes those values into the views, so they are
 * applied on every show rather than at construction.
 */
package com.brireno.modulebase.view.dialog

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brireno.modulebase.R

class ConfirmDialogV2 : BaseDialog {


    /**
     * Unset lateinit fields stay uninitialized, and every read of them in show() is guarded by
     * isInitialized, so missing values are skipped instead of throwing.
     */
    private lateinit var cancelStr: String
    private var titleImg: Int? = null
    private lateinit var contentStr: String
    private lateinit var confirmStr: String
    private lateinit var cancelListener: View.OnClickListener
    private lateinit var confirmListener: View.OnClickListener
    private var cancelTv: TextView
    private var confirmTv: TextView
    private var titleIv: ImageView
    private var contentTv: TextView

    constructor(context: Context) : super(context) {
        setContentView(R.layout.common_dialog_msg)
        titleIv = findViewById(R.id.titleIv)
        contentTv = findViewById(R.id.contentTv) as TextView
        cancelTv = findViewById(R.id.cancelTv)
        confirmTv = findViewById(R.id.confirmTv)


    }

    override fun show() {
        super.show()
        // Cancel appears only when both its text and its listener are set. Otherwise it is hidden
        // with GONE, so it takes no space in the layout.
        if (this::cancelStr.isInitialized && this::cancelListener.isInitialized) {
            cancelTv.visibility = View.VISIBLE
            cancelTv.text = cancelStr
            // Assigning flags replaces all existing paint flags, anti-aliasing included, which is
            // why the next line turns anti-aliasing back on.
            cancelTv.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
            cancelTv.paint.isAntiAlias = true// 抗锯齿
            cancelTv.setOnClickListener(cancelListener)
        } else {
            cancelTv.visibility = View.GONE
        }
        // Unlike cancel, confirm stays visible when unset: the layout's own text is kept and no
        // listener is attached.
        if (this::confirmStr.isInitialized && this::confirmListener.isInitialized) {
            confirmTv.text = confirmStr
            confirmTv.setOnClickListener(confirmListener)
        }
        if (titleImg != null) {
            titleIv.setImageResource(titleImg!!)

        }
        if (this::contentStr.isInitialized) {
            contentTv.text = contentStr
        }


    }


    class Builder(val context: Context) {
        private  var titleImg: Int? = null
        private lateinit var contentStr: String
        private lateinit var cancelStr: String
        private lateinit var confirmStr: String
        private lateinit var cancelListener: View.OnClickListener
        private lateinit var confirmListener: View.OnClickListener
        private lateinit var dialog: ConfirmDialogV2


        fun setCancel(cancelStr: String, listener: View.OnClickListener): Builder {
            this.cancelStr = cancelStr
            cancelListener = listener
            return this
        }

        fun setConfirm(confirmStr: String, listener: View.OnClickListener): Builder {
            this.confirmStr = confirmStr
            confirmListener = listener
            return this
        }

        fun setContent(contentStr: String): Builder {
            this.contentStr = contentStr
            return this
        }

        fun setTitle(titleImg: Int): Builder {
            this.titleImg = titleImg
            return this
        }


        /**
         * Each call builds a new dialog, and the dialog field keeps the last one. Reading an
         * uninitialized lateinit throws, hence the guard on each copy. titleImg is nullable and is
         * copied as is.
         */
        fun create(): ConfirmDialogV2 {
            dialog = ConfirmDialogV2(context)
            // cancel, confirm and content are optional; show() handles unset values
            if (this::cancelListener.isInitialized) dialog.cancelListener = cancelListener
            if (this::cancelStr.isInitialized) dialog.cancelStr = cancelStr
            if (this::confirmListener.isInitialized) dialog.confirmListener = confirmListener
            if (this::confirmStr.isInitialized) dialog.confirmStr = confirmStr
            if (this::contentStr.isInitialized) dialog.contentStr = contentStr
            dialog.titleImg = titleImg
            dialog.setFullScreenWidth()

            return dialog
        }
    }

}
