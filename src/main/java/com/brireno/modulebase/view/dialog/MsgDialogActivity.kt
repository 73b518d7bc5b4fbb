/*
 * Shows the dialog layout as a full activity, started through starter() with the title and content
 * passed as intent extras and read back in init().
 */
package com.brireno.modulebase.view.dialog

import android.content.Context
import android.content.Intent
import android.text.method.ScrollingMovementMethod
import android.widget.ImageView
import android.widget.TextView
import com.brireno.modulebase.R
import com.brireno.modulebase.base.BaseActivity

class MsgDialogActivity : BaseActivity() {

    companion object {
        fun starter(context: Context, title: String, content: String) {
            val intent = Intent(context, MsgDialogActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("content", content)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.common_activity_dialog
    }

    /**
     * Missing extras fall back to "提示" as the title and a single space as the content, and the
     * close icon finishes the activity.
     */
    override fun init() {

        val title = intent.getStringExtra("title")
        val content = intent.getStringExtra("content")

        findViewById<TextView>(R.id.titleTv).text = title ?: "提示"
        findViewById<TextView>(R.id.contentTv).text = content ?: " "
        // Lets long content scroll inside its TextView.
        findViewById<TextView>(R.id.contentTv).movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<ImageView>(R.id.closeIv).setOnClickListener { finish() }
    }
}
