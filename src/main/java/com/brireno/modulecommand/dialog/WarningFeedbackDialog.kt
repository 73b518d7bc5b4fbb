/*
 * Full-screen popup for submitting warning feedback, with a text field and an attachment list that
 * addFiles fills and FileAdapter displays. Submit requires non-blank text, then hands the text and
 * files to feedbackListener and dismisses. Close only notifies the listener. Touches above the
 * content area dismiss the popup.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.warning.FileBean
import com.brireno.modulecommand.ui.warning.adapter.FileAdapter
import java.io.File

class WarningFeedbackDialog(context: Context) : PopupWindow() {

    private var fileAdapter: FileAdapter? = null
    /**
     * The list given to FileAdapter and later to onSubmit. addFiles appends to it and then
     * notifies the adapter.
     */
    private val files: MutableList<FileBean> = mutableListOf()

    /**
     * When this is null, submit only updates the hint label, and the popup stays open.
     */
    var feedbackListener: FeedbackListener? = null

    init {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = layoutInflater.inflate(R.layout.dialog_warning_feedback, null)

        val recyclerView: RecyclerView = contentView.findViewById(R.id.file_rv)
        val feedbackEt: EditText = contentView.findViewById(R.id.feedback_et)
        val feedbackLabel: TextView = contentView.findViewById(R.id.label_tv)

        fileAdapter = FileAdapter(context, files, true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = fileAdapter

        val closeBtn = contentView.findViewById<View>(R.id.close_btn)
        closeBtn.setOnClickListenerWithTrigger {
            feedbackListener?.onClose()
        }
        // Assigning the array replaces any filters set in the layout, leaving only the emoji
        // filter.
        feedbackEt.filters = arrayOf(EmojiExcludeFilter())
        contentView.findViewById<View>(R.id.submit_tv).setOnClickListener {
            val feedback = feedbackEt.text.toString()
            // Empty and whitespace-only text both show the hint label and stop; for example, "   "
            // trims to empty. Text that passes is forwarded untrimmed.
            if (feedback.isEmpty()) {
                feedbackLabel.visibility = View.VISIBLE
                return@setOnClickListener
            } else if (feedback.trim().isEmpty()) {
                feedbackLabel.visibility = View.VISIBLE
                return@setOnClickListener
            } else {
                feedbackLabel.visibility = View.GONE
            }
            feedbackLabel.visibility = View.GONE
            feedbackListener?.let {
                it.onSubmit(feedback, files)
                dismiss()
            }
        }

        val rangeView: View = contentView.findViewById(R.id.content_lt)
        // Every touch is consumed. Touches whose y lies above the top of content_lt dismiss the
        // popup.
        contentView.setOnTouchListener { v, event ->
            val touchY = event.y
            if (touchY < rangeView.y) {
                dismiss()
            }
            true
        }

        isOutsideTouchable = true
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        setContentView(contentView)
        isTouchable = true
        isFocusable = true
        // INPUT_METHOD_NEEDED together with ADJUST_PAN lets the keyboard open over the popup and
        // pans the view to keep the focused feedback field visible.
        inputMethodMode = INPUT_METHOD_NEEDED

        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        feedbackEt.isFocusable = true
        feedbackEt.isFocusableInTouchMode = true
        feedbackEt.requestFocus()
        update()
    }

    /**
     * For each path, the name is the text after the last '/', the type is the text after the last
     * '.', and the size is File.length(), which is 0 for a missing file. For example,
     * "/a/b/report.pdf" gives report.pdf and pdf. A path with no '.' gets the whole path as its
     * type. Entries are appended without deduplication.
     */
    fun addFiles(path: List<String>) {
        path.forEach {
            val fileName = it.substringAfterLast("/")
            val fileType = it.substringAfterLast(".")
            val fileSize = File(it).length()
            files.add(FileBean(it, fileType, fileSize, fileName))
        }
        fileAdapter?.notifyDataSetChanged()
    }


    /**
     * Shows the popup at the bottom of parent's window, or dismisses it if it is already showing.
     */
    fun showAt(parent: View) {
        if (!isShowing) {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0)
        } else {
            dismiss()
        }
    }

    interface FeedbackListener {

        fun onSubmit(text: String, fileList: List<FileBean>)

        fun onClose()
    }
}
