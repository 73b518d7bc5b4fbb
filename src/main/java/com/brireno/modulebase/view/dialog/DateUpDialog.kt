/*
 * Shows an update prompt with an optional title image, a message and two actions, confirm and
 * late, each wired to a caller's listener. Builder gathers the values, and create() builds a new
 * dialog and copies them in. show() binds them to the views after the base show(), so the values
 * set on the builder take effect on each show.
 */
package com.brireno.modulebase.view.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brireno.modulebase.R

class DateUpDialog(context: Context) : BaseDialog(context) {


    private lateinit var lateListener: View.OnClickListener
    private lateinit var confirmListener: View.OnClickListener
    private lateinit var contentStr: String
    private var contentTv: TextView
    private var lateTv: TextView
    private var confirmTv: TextView
    private var titleImg: Int? = null
    private var titleIv: ImageView


    init {
        setContentView(R.layout.common_dailog_up)
        contentTv = findViewById(R.id.contentTv)
        confirmTv = findViewById(R.id.confirmTv)
        lateTv = findViewById(R.id.lateTv)
        titleIv = findViewById(R.id.titleIv)
    }

    override fun show() {
        super.show()
        // Without a title image, the layout's own image stays in place.
        titleImg?.let {
            titleIv.setImageResource(it)
        }
        // Content and both listeners are read without checks here, which relies on create() having
        // copied them.
        contentTv.text = contentStr
        confirmTv.setOnClickListener(confirmListener)
        lateTv.setOnClickListener(lateListener)
    }

    class Builder(val context: Context) {
        private lateinit var contentStr: String
        private lateinit var lateListener: View.OnClickListener
        private lateinit var confirmListener: View.OnClickListener
        private lateinit var dialog: DateUpDialog
        private var titleImg: Int? = null


        fun setConfirmListener(confirmListener: View.OnClickListener): Builder {
            this.confirmListener = confirmListener
            return this
        }

        fun setContent(contentStr: String): Builder {
            this.contentStr = contentStr
            return this
        }

        fun setLateListener(lateListener: View.OnClickListener): Builder {
            this.lateListener = lateListener
            return this
        }

        /**
         * Content, confirm listener and late listener must all be set before this call, because
         * reading an unset lateinit field throws UninitializedPropertyAccessException. The title
         * image is optional and stays null when not set.
         */
        fun create(): DateUpDialog {
            dialog = DateUpDialog(context)
            dialog.confirmListener = confirmListener
            dialog.contentStr = contentStr
            dialog.lateListener = lateListener
            dialog.titleImg = titleImg
            dialog.setFullScreenWidth()
            return dialog
        }

        fun setTitleImg(titleImg: Int): Builder {
            this.titleImg = titleImg
            return this
        }
    }


}
