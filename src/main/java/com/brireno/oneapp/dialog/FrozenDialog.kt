/*
 * Shows a full-width notice with a confirm button that runs a caller-supplied listener. The
 * {deadline} placeholder in the body text is replaced by a time string drawn in green. Builder
 * gathers all four values, copies them into the dialog's lateinit fields at build, then widens the
 * window. Show reads those fields, so every setter must run before build, and a dialog made only
 * with the constructor fails on show.
 */
package com.brireno.oneapp.dialog

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.oneapp.R

class FrozenDialog(context: Context) : BaseDialog(context) {
    /**
     * Filled only by Builder.build; reading any unset one throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var listener: View.OnClickListener
    private lateinit var contentStr: String
    private lateinit var confirmStr: String
    private lateinit var timeStr: String

    private val contentView: TextView
    private val confirmView: TextView

    init {
        setContentView(R.layout.dialog_frozen)
        contentView = findViewById(R.id.contentTv)
        confirmView = findViewById(R.id.confirmTv)
    }

    override fun show() {
        super.show()
        confirmView.setOnClickListener(listener)
        confirmView.text = confirmStr
        contentView.text = contentStr
        // The time text replaces the {deadline} placeholder and is highlighted
        val indexStart = contentStr.indexOf("{")
        val contentStr2 = contentStr.replace("{deadline}", timeStr)
        val builder = SpannableString(contentStr2)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#0D9869"))
        // Text later inserted at the span start takes the colour, text inserted at its end does
        // not.
        val flag = Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        builder.setSpan(colorSpan, indexStart, indexStart + timeStr.length, flag)
        contentView.text = builder
    }

    class Builder(private val context: Context) {
        private lateinit var dialog: FrozenDialog
        private lateinit var listener: View.OnClickListener
        private lateinit var contentStr: String
        private lateinit var confirmStr: String
        private lateinit var timeStr: String

        fun setConfirmStr(confirmStr: String): Builder {
            this.confirmStr = confirmStr
            return this
        }

        fun setContentStr(contentStr: String): Builder {
            this.contentStr = contentStr
            return this
        }

        fun setTimeStr(timeStr: String): Builder {
            this.timeStr = timeStr
            return this
        }

        fun setListener(listener: View.OnClickListener): Builder {
            this.listener = listener
            return this
        }

        /**
         * Reading a Builder field that was never set throws here.
         */
        fun build(): FrozenDialog {
            dialog = FrozenDialog(context)
            dialog.confirmStr = confirmStr
            dialog.contentStr = contentStr
            dialog.timeStr = timeStr
            dialog.listener = listener
            dialog.setFullScreenWidth()
            return dialog
        }
    }
}
