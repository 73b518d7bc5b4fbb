/*
 * Shows a download progress dialog with a progress bar, a size label of the form current/total and
 * a close button. The builder puts the total size and the close listener on a new instance. While
 * downloading, callers push updates through setProgress and setNowSize. The close button forwards
 * its click to whatever listener is held at click time.
 */
package com.brireno.modulebase.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.brireno.modulebase.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

class DownDialog @SuppressLint("SetTextI18n") constructor(context: Context) : BaseDialog(context) {
    private var downProgress: ProgressBar? = null
    private var downSize: TextView? = null
    private var listener: View.OnClickListener? = null
    private var downAllSize: String?=null
    private var downNowSize: String? = null
    private var downClose: ImageView? = null

    init {
        setContentView(R.layout.common_dialog_down)
        downProgress = findViewById(R.id.down_progress)
        downSize = findViewById(R.id.down_text)
        downClose = findViewById(R.id.down_close)
        // The lambda reads listener when clicked, so the value create() assigns after construction
        // is the one used. A null listener makes the click do nothing.
        downClose?.setOnClickListenerWithTrigger {
            listener?.onClick(it)
        }
    }

    fun setAllSize(allSize: String) {
        this.downAllSize = allSize
    }
    /**
     * Builds the label from the given value and downAllSize. For example, "12MB" with a total of
     * "40MB" gives "12MB/40MB".
     */
    fun setNowSize(nowSzie: String) {
        downSize?.let {
            it.text = "${nowSzie}/${downAllSize}"
        }
    }
    /**
     * Sets the bar's value directly, on the bar's max scale, which is 100 unless the layout sets
     * another.
     */
    fun setProgress(i: Int) {
        downProgress?.let {
            it.progress = i
        }
    }
    override  fun show() {
        super.show()
        downSize?.let {
            it.text = "${downNowSize}/${downAllSize}"
        }
    }


    class DownDialogBuilder(internal var context: Context) {
        private var downAllSize: String? = null
        private var listener: View.OnClickListener? = null
        private var downDialog: DownDialog? = null

        fun setFinishClickListener(listener: View.OnClickListener): DownDialogBuilder {
            this.listener = listener
            return this
        }

        fun create(): DownDialog {
            downDialog = DownDialog(context)
            downDialog?.downAllSize = downAllSize
            downDialog?.let {
                it.listener = listener
            }
            return downDialog!!
        }
    }
}
