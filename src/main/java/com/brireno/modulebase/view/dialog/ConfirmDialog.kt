/*
 * Presents a confirmation dialog with a title, up to two subtitles and cancel/confirm buttons,
 * configured through a fluent builder. The builder collects text, colors and click listeners, and
 * create() copies them into a new ConfirmDialog's private fields. show() then pushes those values
 * into the views after the base dialog is shown. Each button dismisses the dialog before calling
 * its listener.
 */
package com.brireno.modulebase.view.dialog

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import com.brireno.modulebase.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

/**
 * The text, color and listener fields stay null unless create() fills them; a null text leaves its
 * view empty, and a null color keeps the layout's color.
 */
class ConfirmDialog(context: Context) : BaseDialog(context) {
    private var titleTv: TextView
    private var subtitleTv: TextView
    private var subtitleTv2: TextView
    private var cancelTv: TextView
    private var confirmTv: TextView
    private var mOnLeftClickListener: View.OnClickListener? = null
    private var mOnRightClickListener: View.OnClickListener? = null
    private var title: String? = null
    private var subTitle: String? = null
    private var subTitle2: String? = null
    private var cancelLabel: String? = null
    private var confirmLabel: String? = null
    private var confirmColor: Int? = null
    private var cancelColor: Int? = null

    init {
        setContentView(R.layout.common_dialog_confirm_layout)
        titleTv = findViewById(R.id.title_tv)
        subtitleTv = findViewById(R.id.subtitle_tv)
        subtitleTv2 = findViewById(R.id.subtitle_tv2)
        cancelTv = findViewById(R.id.cancel_tv)
        confirmTv = findViewById(R.id.confirm_tv)
        setAnimatorView(findViewById(R.id.animationView))
        // dismiss() is called before the listener, so a listener never has to close the dialog
        // itself.
        confirmTv.setOnClickListenerWithTrigger {
            dismiss()
            if (mOnRightClickListener != null) {
                mOnRightClickListener!!.onClick(it)
            }
        }
        // Cancel is the left action and maps to mOnLeftClickListener.
        cancelTv.setOnClickListenerWithTrigger {
            dismiss()
            if (mOnLeftClickListener != null)
                mOnLeftClickListener!!.onClick(it)
        }

    }

    /**
     * Views are filled after super.show(), so field values copied in by create() are applied on
     * every show.
     */
    override fun show() {
        super.show()
        titleTv.text = title
        subtitleTv.text = subTitle
        // Visibility is only ever set to GONE here, never back to VISIBLE; for example, with only
        // setTitle called, both subtitle rows and the cancel button are hidden.
        if (TextUtils.isEmpty(subTitle))
            subtitleTv.visibility = View.GONE
        subtitleTv2.text = subTitle2
        if (TextUtils.isEmpty(subTitle2))
            subtitleTv2.visibility = View.GONE
        // Cancel hides on a null or empty label, while the confirm button stays visible even with
        // a null label.
        if (cancelLabel.isNullOrEmpty())
            cancelTv.visibility = View.GONE
        cancelTv.text = cancelLabel
        confirmTv.text = confirmLabel
        // Colors are applied only when the builder set them.
        confirmColor?.run {
            confirmTv.setTextColor(this)
        }
        cancelColor?.run {
            cancelTv.setTextColor(this)
        }
    }


    /**
     * Each setter stores one value and returns the builder for chaining; no view is touched until
     * create().
     */
    class ConfirmDialogBuilder(internal var mContext: Context) {
        private var mComfirmDialog: ConfirmDialog? = null
        private var mOnLeftClickListener: View.OnClickListener? = null
        private var mOnRightClickListener: View.OnClickListener? = null
        private var title: String? = null
        private var subTitle: String? = null
        private var subTitle2: String? = null
        private var cancelLabel: String? = null
        private var confirmLabel: String? = null
        private var confirmColor: Int? = null
        private var cancelColor: Int? = null
        fun setTitle(title: String): ConfirmDialogBuilder {
            this.title = title
            return this
        }

        fun setSubTitle(subTitle: String): ConfirmDialogBuilder {
            this.subTitle = subTitle
            return this
        }

        fun setSubTitle2(subTitle: String): ConfirmDialogBuilder {
            this.subTitle2 = subTitle
            return this
        }

        fun setCancelLabel(cancelLabel: String): ConfirmDialogBuilder {
            this.cancelLabel = cancelLabel
            return this
        }

        fun setConfirmLabel(confirmLabel: String): ConfirmDialogBuilder {
            this.confirmLabel = confirmLabel
            return this
        }

        fun setConfirmColor(@ColorInt confirmColor: Int): ConfirmDialogBuilder {
            this.confirmColor = confirmColor
            return this
        }

        fun setCancelColor(@ColorInt cancelColor: Int): ConfirmDialogBuilder {
            this.cancelColor = cancelColor
            return this
        }

        fun setOnLeftAction(listener: View.OnClickListener): ConfirmDialogBuilder {
            this.mOnLeftClickListener = listener
            return this
        }

        fun setOnRightAction(listener: View.OnClickListener): ConfirmDialogBuilder {
            this.mOnRightClickListener = listener
            return this
        }

        /**
         * Every call builds a fresh ConfirmDialog, inflating its layout, and copies the current
         * settings into it; mComfirmDialog keeps only the latest instance.
         */
        fun create(): ConfirmDialog {
            mComfirmDialog = ConfirmDialog(mContext)
            mComfirmDialog!!.title = title
            mComfirmDialog!!.subTitle = subTitle
            mComfirmDialog!!.subTitle2 = subTitle2
            mComfirmDialog!!.cancelLabel = cancelLabel
            mComfirmDialog!!.confirmLabel = confirmLabel
            mComfirmDialog!!.confirmColor = confirmColor
            mComfirmDialog!!.cancelColor = cancelColor

            // Listeners may be null; the click handlers check for null, so a button without a
            // listener just dismisses.
            mComfirmDialog!!.mOnLeftClickListener = mOnLeftClickListener
            mComfirmDialog!!.mOnRightClickListener = mOnRightClickListener
            return mComfirmDialog!!
        }
    }
}
