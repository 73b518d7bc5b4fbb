/*
 * Full-width dialog inflated from a fixed confirmation layout, closed by its close image.
 */
package com.brireno.oneapp.dialog

import android.content.Context
import android.widget.ImageView
import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds

/**
 * 反馈意见提交成功弹框
 */
class FeedbackConfirmDialog(context: Context) : BaseDialog(context) {

    init {
        setFullScreenWidth()
        setContentView(R.layout.dialog_confirm_layout)
    }

    override fun show() {
        super.show()
        // Bound on each show, replacing any earlier listener; tapping the image cancels the
        // dialog.
        findViewById<ImageView>(ViewIds.closeImage).setOnClickListener {
            cancel()
        }
    }
}
