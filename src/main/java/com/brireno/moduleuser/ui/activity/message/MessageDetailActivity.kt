/*
 * Shows one message handed over by the caller and offers its link in a web page. `start` puts the
 * `MessageBean` under the "message" extra, and `init` reads it back from there to fill the subject
 * and content. If the message is unread, `init` sends a mark-as-read request in the background. It
 * then picks the link to use, either `appUrl` or `link` depending on the message type, and routes
 * taps on the link through the web provider.
 */
package com.brireno.moduleuser.ui.activity.message

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.MessageBean
import app.user.enums.MessageType
import okhttp3.RequestBody
import okhttp3.MediaType

class MessageDetailActivity : BaseActivity() {

    /**
     * Both handlers are empty, so the mark-as-read request changes nothing on screen whether it
     * succeeds or fails.
     */
    private class MarkReadCallback: ResponseCallBack<ResponseModelUnit>() {
        override fun success(data: ResponseModelUnit) {}

        override fun failure(code: Int, message: String) {}

    }

    /**
     * Sends a JSON body holding `msgId`, the current user's `userCode` and `status` 1 to
     * `readMessage`. The subscriber is handed to `addDisposable`, which links the request to this
     * activity's disposables.
     */
    private fun markAsRead(bean: MessageBean) {
        val req = JsonObject().apply {
            addProperty("msgId", bean.id)
            addProperty("userCode", UserHelper.getInstance().userCode)
            addProperty("status", 1)
        }
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), req.toString())
        val callback = MarkReadCallback()
        UserDataManager.get(this).readMessage(body)
            .compose(RxSchedulers.compose())
            .subscribeWith(callback)
        addDisposable(callback)
    }

    override fun getLayoutID(): Int = R.layout.module_user_activity_app_message_detail

    override fun init() {
        findViewById<TitleBar>(R.id.title_bar).also(this::setTitleBarBackEnable)
        val message = intent.getParcelableExtra<MessageBean>("message")
        if (message != null) {
            findViewById<TextView>(R.id.subjectTv).text = message.subject
            findViewById<TextView>(R.id.descTv).text = message.content
            // Only an explicit false starts the request. A null `ifRead` is skipped, and so is a
            // null or empty id, which would leave `msgId` without a usable value.
            if (message.ifRead != null && !message.ifRead!!) {
                if (!message.id.isNullOrEmpty()) {
                    markAsRead(message)
                }
            }
            // `appName` is compared as text with the system type's `typeId`. When they match,
            // `appUrl` is used; any other `appName`, including null, falls back to `link`.
            val url = if (MessageType.SYSTEM.typeId.toString() == message.appName) message.appUrl else message.link
            if (url.isNullOrEmpty()) {
                // With no URL the footer that holds the link is hidden, so its tap target cannot
                // be reached.
                findViewById<RelativeLayout>(R.id.footerLt).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvLink).setOnClickListenerWithTrigger {
                // The `?.` skips the jump when `navigation` returns no provider. A null `appName`
                // is passed as empty text.
                ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(this, message.appName ?: "", url)
            }
        }
    }

    companion object {
        /**
         * The "message" key has to match the one `init` reads, or the screen stays blank.
         */
        fun start(context: Context, message: MessageBean) {
            val intent = Intent(context, MessageDetailActivity::class.java)
            intent.putExtra("message", message)
            context.startActivity(intent)
        }
    }
}
