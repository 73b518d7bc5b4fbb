/*
 * Shows a full-screen bottom popup where the user types text and hands it to an
 * OnFeedbackListener. The type argument picks the mode: 0 shows an executor row and an add-person
 * action, while 1 and any other value change only the page title. Submit refuses blank text and,
 * in type 0, an empty executor name, showing the matching warning label instead. The host must
 * call setOnFeedbackListener first, because without a listener submit does nothing and the popup
 * stays open.
 */
package com.brireno.modulecommand.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.modulecommand.R

class FeedbackPopup(context: Context, title: String, type: Int) : PopupWindow() {
    val executorNameTv: TextView
    val executorLabelTv: TextView
    private val addPersonTv: TextView
    private val pageTitleTv: TextView
    /**
     * Anyone can read this, but it is assigned only through setOnFeedbackListener.
     */
    var listener: OnFeedbackListener? = null
        private set

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.popup_feedback, null)
        contentView = view
        val titleTv = contentView.findViewById<TextView>(R.id.titleTv)
        titleTv.text = title
        val feedbackEt = contentView.findViewById<EditText>(R.id.feedbackEt)
        val labelTv = contentView.findViewById<TextView>(R.id.labelTv)
        executorLabelTv = contentView.findViewById(R.id.executorLabelTv)
        executorNameTv = contentView.findViewById(R.id.executorNameTv)
        addPersonTv = contentView.findViewById(R.id.addPersonTv)
        pageTitleTv = contentView.findViewById(R.id.pageTitleTv)
        // Only type 0 shows the executor row and wires the add-person action; types 1 and other
        // values differ just in the title text.
        if (type == 0) {
            contentView.findViewById<View>(R.id.executorLt).visibility = View.VISIBLE
            contentView.findViewById<View>(R.id.executorLine).visibility = View.VISIBLE
            pageTitleTv.text = "任务流转"
            addPersonTv.setOnClickListener {
                // setExecutorName fills the executor name that submit later checks in this mode.
                listener?.onAddPersonClick()
            }
        } else if (type == 1) {
            pageTitleTv.text =
                "反馈任务"
        } else {
            pageTitleTv.text =
                "评论任务"
        }

        feedbackEt.filters = arrayOf(EmojiExcludeFilter())

        contentView.findViewById<View>(R.id.submitTv).setOnClickListener {
            val content = feedbackEt.text.toString()
            if (content.isEmpty()) {
                labelTv.visibility = View.VISIBLE
                return@setOnClickListener
            }

            // Whitespace-only input such as "   " passes the empty check above but fails here. The
            // untrimmed text is what reaches onFeedbackSubmit.
            if (content.trim().isEmpty()) {
                labelTv.visibility = View.VISIBLE
                return@setOnClickListener
            }

            labelTv.visibility = View.GONE

            // Forwarding a task also requires an executor
            if (type == 0) {
                // The executor name stays empty until setExecutorName is called, so submitting in
                // type 0 before that only shows the executor warning.
                if (executorNameTv.text.isNullOrEmpty()) {
                    executorLabelTv.visibility = View.VISIBLE
                    return@setOnClickListener
                }

                executorLabelTv.visibility = View.GONE
            }
            labelTv.visibility = View.GONE

            // Dismissal happens only after a listener has received the text.
            listener?.let {
                it.onFeedbackSubmit(content)
                dismiss()
            }
        }

        val space = contentView.findViewById<View>(R.id.content_lt)

        // Dismiss when touching above the content area
        contentView.setOnTouchListener { _, event ->
            val touchY = event.y
            // space.y is the content area's offset within its parent. With the content at y 400, a
            // touch at y 100 dismisses and a touch at y 500 does not. Any action counts, including
            // ACTION_DOWN.
            if (touchY < space.y) {
                dismiss()
            }
            true

        }
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        setContentView(contentView)
        isTouchable = true
        isFocusable = true
        // Requiring the input method and panning the window lets the keyboard open over the popup
        // while keeping the focused field visible.
        inputMethodMode = INPUT_METHOD_NEEDED
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        feedbackEt.isFocusable = true
        feedbackEt.isFocusableInTouchMode = true
        // Requests focus so the text field is ready for typing as soon as the popup shows.
        feedbackEt.requestFocus()
        update()
    }

    fun setExecutorName(executorName: String) {
        // Setting a name also clears any earlier executor warning.
        executorLabelTv.visibility = View.GONE
        executorNameTv.text = executorName
    }

    fun setOnFeedbackListener(onFeedbackListener: OnFeedbackListener) {
        listener = onFeedbackListener
    }

    fun showAtBottom(parent: View) {
        // This toggles like ActivityPopup: a second call dismisses the popup.
        if (!isShowing) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        } else {
            dismiss()
        }
    }

    interface OnFeedbackListener {
        fun onFeedbackSubmit(content: String)
        fun onAddPersonClick()
    }
}
