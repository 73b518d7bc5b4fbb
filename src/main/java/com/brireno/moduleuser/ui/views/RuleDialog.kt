/*
 * Builds and shows a rules dialog with a title, a subtitle, body text and a close button.
 * RuleDialogBuild collects the three strings and copies them into a new RuleDialog in build(). The
 * dialog keeps the strings in fields and writes them into its TextViews only inside show(), after
 * super.show(). The views are looked up once in init from dialog_rule, so that layout must contain
 * title, subTitle, content and closeTv.
 */
package com.brireno.moduleuser.ui.views

import android.content.Context
import android.widget.TextView
import com.brireno.moduleuser.R
import com.brireno.modulebase.view.dialog.BaseDialog

/**
 * Description: 规定对话框
 */
class RuleDialog(context: Context) : BaseDialog(context) {

    class RuleDialogBuild(private var context: Context) {
        private var dialog: RuleDialog? = null
        private var titleText: String? = null
        private var subTitleText: String? = null
        private var contentText: String? = null

        /**
         * Each call creates a new dialog, and the builder keeps a reference only to the most
         * recent one. Any text that was never set stays null, and a TextView shows null as empty
         * text.
         */
        fun build(): RuleDialog {
            dialog = RuleDialog(context)
            dialog!!.titleText = titleText
            dialog!!.subTitleText = subTitleText
            dialog!!.contentText = contentText
            return dialog!!
        }

        fun setTitleText(title: String): RuleDialogBuild {
            this.titleText = title
            return this
        }

        fun setSubTitleText(title: String): RuleDialogBuild {
            this.subTitleText = title
            return this
        }

        fun setContentText(contentStr: String): RuleDialogBuild {
            this.contentText = contentStr
            return this
        }
    }

    private var titleText: String? = null
    private var subTitleText: String? = null
    private var contentText: String? = null
    private lateinit var titleView: TextView
    private lateinit var subTitleView: TextView
    private lateinit var contentView: TextView
    private lateinit var closeView: TextView

    init {
        setContentView(R.layout.dialog_rule)
        titleView = findViewById(R.id.title)
        subTitleView = findViewById(R.id.subTitle)
        contentView = findViewById(R.id.content)
        closeView = findViewById(R.id.closeTv)

        closeView.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The texts are applied on every show, so a dialog that is shown again after a dismiss
     * displays the same strings.
     */
    override fun show() {
        super.show()

        titleView.text = titleText

        subTitleView.text = subTitleText

        contentView.text = contentText
    }
}
