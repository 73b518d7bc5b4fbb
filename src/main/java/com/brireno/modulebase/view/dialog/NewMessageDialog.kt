/*
 * Shows a dialog with a title, a message and one confirm button, and can colour part of the
 * message. The Builder stores each value, and create() copies them onto a new dialog and widens it
 * to full screen width. show() then writes the text and the button handler to the views found at
 * construction. Because this happens only after super.show(), the fields must be filled before
 * show() runs.
 */
package com.brireno.modulebase.view.dialog

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.brireno.modulebase.R

class NewMessageDialog(context: Context) : BaseDialog(context) {

    private var isSp = false
    private lateinit var listener: View.OnClickListener
    private var spEndIndex: Int = 0
    private var spStartIndex: Int = 0
    private lateinit var contentStr: String
    private lateinit var confirmStr: String
    private lateinit var titleStr: String
    private lateinit var contentTv: TextView
    private lateinit var titleTv: TextView
    private lateinit var confirmTv: TextView

    init {
        setContentView(R.layout.common_new_message_dialog)

        titleTv = findViewById(R.id.titleTv)
        contentTv = findViewById(R.id.contentTv)
        confirmTv = findViewById(R.id.confirmTv)

    }

    /**
     * The lateinit values here (listener, content, confirm text and title) must all be set before
     * create(), because create() reads every one of them. setIsSp is the only optional call, and
     * without it nothing is coloured.
     */
    class Builder(val context: Context) {

        private var dialog: NewMessageDialog? = null
        private var isSp: Boolean = false
        private lateinit var listener: View.OnClickListener
        private lateinit var contentStr: String
        private lateinit var confirmStr: String
        private lateinit var titleStr: String
        private var spEndIndex: Int = 0
        private var spStartIndex: Int = 0

        fun setContent(contentStr: String): NewMessageDialog.Builder {
            this.contentStr = contentStr
            return this
        }
        fun setConfirmStr(confirmStr: String): NewMessageDialog.Builder {
            this.confirmStr = confirmStr
            return this
        }

        fun setTitle(titleStr: String): NewMessageDialog.Builder {
            this.titleStr = titleStr
            return this
        }

        fun setListener(listener: View.OnClickListener): NewMessageDialog.Builder {
            this.listener = listener
            return this
        }

        /**
         * 是否将content中[spStartIndex, spEndIndex)区间着色显示
         * */
        fun setIsSp(isSp: Boolean, spStartIndex: Int, spEndIndex: Int): NewMessageDialog.Builder {
            this.isSp = isSp
            this.spStartIndex = spStartIndex
            this.spEndIndex = spEndIndex
            return this
        }

        fun create(): NewMessageDialog {
            dialog = NewMessageDialog(context)
            dialog?.isSp = isSp
            dialog?.listener = listener
            dialog?.contentStr = contentStr
            dialog?.spEndIndex = spEndIndex
            dialog?.spStartIndex = spStartIndex
            dialog?.titleStr = titleStr
            dialog?.confirmStr = confirmStr
            dialog?.setFullScreenWidth()
            return dialog!!
        }

    }


    override fun show() {
        super.show()

        confirmTv.setOnClickListener(listener)
        titleTv.text = titleStr
        confirmTv.text = confirmStr
        // With isSp set, the characters from spStartIndex up to but not including spEndIndex are
        // coloured. For content "Call 123" with indices 5 and 8, only "123" is coloured. The
        // indices must lie within the content and start must not exceed end, or setSpan throws.
        // INCLUSIVE_EXCLUSIVE means text inserted at the span start would be coloured, but text
        // inserted at its end would not.
        if (isSp) {
            val colorStyle = SpannableString(contentStr)
            val color = Color.parseColor("#0D9869")
            colorStyle.setSpan(ForegroundColorSpan(color), spStartIndex, spEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            contentTv.text = colorStyle
        } else {
            contentTv.text = contentStr
        }


    }
}
