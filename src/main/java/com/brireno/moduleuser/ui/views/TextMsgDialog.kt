/*
 * A message dialog that shows a time, a date, a greeting built from a name, and body text. Its
 * enter animator slides the panel up from one screen height below with a bounce, and its exit
 * animator slides the panel back down. MsgDialogBuild writes its strings straight into the new
 * dialog's TextViews in build(), while the sibling dialogs wait until show(). The animators reach
 * BaseDialog through initStartAnimation and initEndAnimation. The exit animator calls the dismiss
 * callback that BaseDialog passes in, through DismissAnimatorListener. The close button is made
 * visible when the entry animation finishes and is hidden when the exit animation starts.
 */
package com.brireno.moduleuser.ui.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireno.moduleuser.R
import com.brireno.modulebase.view.dialog.BaseDialog

/**
 * Description: 带时间、日期和姓名的消息对话框
 */
class TextMsgDialog(context: Context) : BaseDialog(context) {

    class MsgDialogBuild(private val context: Context) {
        private var dialog: TextMsgDialog? = null
        private var timeText: String? = null
        private var dateText: String? = null
        private var nameText: String? = null
        private var contentText: String? = null

        @SuppressLint("SetTextI18n")
        fun build(): TextMsgDialog {
            dialog = TextMsgDialog(context)
            // Setting the views here works because init has already inflated dialog_text_msg and
            // bound the views in the constructor.
            dialog!!.timeView.text = timeText
            dialog!!.dateView.text = dateText
            // A name that was never set becomes the string "null" in the concatenation, so the
            // text reads "null, 你辛苦啦!".
            dialog!!.nameView.text = nameText + ", 你辛苦啦!"
            dialog!!.contentView.text = contentText
            return dialog!!
        }

        fun setTimeText(timeStr: String): MsgDialogBuild {
            this.timeText = timeStr
            return this
        }

        fun setDateText(dateStr: String): MsgDialogBuild {
            this.dateText = dateStr
            return this
        }

        fun setNameText(nameStr: String): MsgDialogBuild {
            this.nameText = nameStr
            return this
        }

        fun setContentText(contentStr: String): MsgDialogBuild {
            this.contentText = contentStr
            return this
        }
    }

    private lateinit var timeView: TextView
    private lateinit var dateView: TextView
    private lateinit var nameView: TextView
    private lateinit var contentView: TextView
    private lateinit var closeView: ImageView
    private lateinit var rootLayout: RelativeLayout

    init {
        setContentView(R.layout.dialog_text_msg)
        timeView = findViewById(R.id.time)
        dateView = findViewById(R.id.date)
        nameView = findViewById(R.id.name)
        contentView = findViewById(R.id.content)
        closeView = findViewById(R.id.close)
        rootLayout = findViewById(R.id.rl)

        closeView.setOnClickListener { dismiss() }
    }

    private fun createEnterAnimator(): ObjectAnimator {
        // The screen height in pixels is used as a translation that pushes the panel down by one
        // full screen.
        val display = window!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height = size.y

        val currentY = rootLayout.translationY
        // The keyframes go from one screen height below, up to rest, down 200 px and back to rest,
        // and each of the three legs takes a third of the progress over 1000 ms. For example, on a
        // 1920-px screen with currentY at 0, the path is 1920 → 0 → 200 → 0.
        val animator = ObjectAnimator.ofFloat(
            rootLayout,
            "translationY",
            height.toFloat(), currentY, 200f, currentY
        ).apply {
            duration = 1000
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {
                    // The panel is made visible only once the movement begins.
                    rootLayout.visibility = View.VISIBLE
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                    // The close button appears only after the panel has settled, so it cannot be
                    // tapped in the middle of the animation.
                    closeView.visibility = View.VISIBLE
                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {

                }
            })
        }
        return animator
    }

    /**
     * Builds a 500 ms slide from the current offset straight down by one screen height. The first
     * listener hides the close button at the start. The second listener calls dismiss at the end,
     * so the dialog closes only after the panel has left the screen.
     */
    private fun createExitAnimator(dismiss: () -> Unit): ObjectAnimator {
        val display = window!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val height = size.y
        val currentY = rootLayout.translationY
        val animator = ObjectAnimator.ofFloat(
            rootLayout,
            "translationY",
            currentY, height.toFloat()
        ).apply {
            duration = 500
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {

                }

                override fun onAnimationEnd(animator: Animator) {

                }

                override fun onAnimationCancel(animator: Animator) {

                }

                override fun onAnimationStart(animator: Animator) {
                    closeView.visibility = View.GONE
                }
            })
            addListener(DismissAnimatorListener(dismiss))
        }
        return animator
    }

    /**
     * The dismiss callback from BaseDialog is forwarded to the end listener of the exit animator.
     */
    override fun initEndAnimation(dismiss: () -> Unit): ValueAnimator {
        return createExitAnimator(dismiss)
    }

    /**
     * Each call builds a new animator, and the keyframes read the rest offset and the screen
     * height at the time of the call.
     */
    override fun initStartAnimation(): ValueAnimator {
        return createEnterAnimator()
    }

}
