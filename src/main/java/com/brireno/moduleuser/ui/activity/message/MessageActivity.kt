/*
 * Shows one session row per message category. The rows are restored from shared preferences when
 * the screen is created and refreshed from the server on every onResume. initSessionList fills
 * sessionInfos from the JSON saved under "_message_category4", or with six defaults, and then
 * binds SessionAdapter. fetchMessages posts one appName/moduleName pair per MessageType value. On
 * a "0000" reply, updateSessions copies the latest content, date and unread count into the rows
 * with a matching moduleName, refreshes the adapter and saves the list back. sessionInfos is the
 * state shared by all these steps.
 */
package com.brireno.moduleuser.ui.activity.message

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.moduleuser.data.bean.SessionInfo
import app.user.enums.MessageType
import com.brireno.moduleuser.ui.adapter.SessionAdapter
import okhttp3.MediaType
import okhttp3.RequestBody

class MessageActivity : BaseActivity() {
    /**
     * Filled by initSessionList and handed to the adapter through setData. updateSessions changes
     * its elements in place and then calls notifyDataSetChanged.
     */
    private val sessionInfos: MutableList<SessionInfo> = ArrayList()
    /**
     * Assigned in initSessionList and used by updateSessions, so initSessionList must have run
     * before any server reply is handled.
     */
    private lateinit var sessionAdapter: SessionAdapter
    override fun getLayoutID(): Int {
        return R.layout.activity_message
    }

    override fun init() {
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        setTitleBarBackEnable(titleBar)

        // This listener calls the base behaviour first and then finishes the activity.
        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })
        initSessionList()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen re-requests the latest messages and
        // unread counts.
        fetchMessages()
    }

    // 消息以【开头并以】结尾时，去掉第一个】及其之前的内容
    private fun stripPrefix(message: String?): String {
        var message = message
        if (message == null || message.length == 0) return ""
        // Examples: "【A】hello】" becomes "hello】" because the first 】 is at index 2 and
        // substring(3) is taken. "【A】" stays unchanged because its only 】 is the last character.
        // Null or empty input returns "".
        if (message.startsWith("【") && message.endsWith("】") && message.indexOf("】") < message.length - 1) {
            val start = message.indexOf("】") + 1
            message = message.substring(start)
        }
        return message
    }

    /**
     * Each row scans every bean. If several beans share a moduleName, the last one wins, and rows
     * with no match keep their previous values. A null list changes no rows but still triggers the
     * adapter refresh and the save.
     */
    private fun updateSessions(messageBeans: List<MessageBean>?) {
        for (info in sessionInfos) {
            if (messageBeans != null) {
                for (bean in messageBeans) {
                    if (info.moduleName == bean.moduleName) {
                        info.message = (stripPrefix(bean.content))
                        // A null createDate is stored as "" so the saved row never holds null for
                        // the date.
                        info.date = (bean.createDate ?: "")
                        info.notRead = (bean.notRead)
                    }
                }
            }
        }
        sessionAdapter.notifyDataSetChanged()
        val helper = SharePreHelper.getInstance()
        // Saved under the same key that initSessionList reads, so the next launch shows these
        // values before the network reply arrives.
        helper.setTextData("_message_category4", Gson().toJson(sessionInfos))
    }

    private fun fetchMessages() {
        val ja = JsonArray()
        // The request body is a JSON array holding one {appName: typeId, moduleName: module}
        // object per MessageType value.
        for (t in MessageType.values()) {
            val jo = JsonObject()
            jo.addProperty("appName", t.typeId)
            jo.addProperty("moduleName", t.module)
            ja.add(jo)
        }
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            ja.toString()
        )
        val sessionCallback = object : ResponseCallBack<ResponseModel<List<MessageBean>>>() {
            override fun success(data: ResponseModel<List<MessageBean>>) {
                // Only code "0000" updates the rows. The failure callback does nothing, so the
                // restored or default rows stay as they are.
                if (data.code == "0000") {
                    updateSessions(data.body)
                }
            }

            override fun failure(code: Int, message: String) {
            }
        }
        UserDataManager.getInstance(this@MessageActivity)
            .getMessageList(body)
            .compose(RxSchedulers.compose())
            .subscribe(sessionCallback)
        addDisposable(sessionCallback)
    }

    private fun initSessionList() {
        // Cleared first so a repeated call cannot append duplicate rows.
        sessionInfos.clear()
        val data =
            SharePreHelper.getInstance().getTextData("_message_category4")
        val len = data.length
        // When nothing is stored, the six default rows are used.
        if (len == 0) {
            addDefaultSessions()
        } else {
            val sessions = Gson().fromJson(
                data,
                Array<SessionInfo>::class.java
            )
            val savedSessions = sessions.asList()
            // A stored empty array also falls back to the defaults rather than showing an empty
            // list.
            if (savedSessions.isNullOrEmpty()) {
                addDefaultSessions()
            } else {
                sessionInfos.addAll(savedSessions)
            }
        }
        // The adapter is created only after sessionInfos is filled, and setData then hands it the
        // shared list.
        sessionAdapter = SessionAdapter(this)
        val sessionList = findViewById<RecyclerView>(R.id.recycleView)
        sessionList.layoutManager = LinearLayoutManager(this)
        sessionList.adapter = sessionAdapter
        sessionAdapter.setData(sessionInfos)
    }

    /**
     * Appends six rows in a fixed order. Each row takes its ids and module from a MessageType
     * constant and has a Chinese display title, with its remaining fields set to "" or 0 until a
     * server reply fills them.
     */
    private fun addDefaultSessions() {
        sessionInfos.add(
            SessionInfo(
                MessageType.SYSTEM.typeId,
                MessageType.SYSTEM.module,
                "系统消息",
                "",
                0,
                ""
            )
        )
        sessionInfos.add(
            SessionInfo(
                MessageType.Task.typeId,
                MessageType.Task.module,
                "任务消息",
                "",
                0,
                ""
            )
        )
        sessionInfos.add(
            SessionInfo(
                MessageType.INVEST.typeId,
                MessageType.INVEST.module,
                "跟投消息",
                "",
                0,
                ""
            )
        )
        sessionInfos.add(
            SessionInfo(
                MessageType.FEEDBACK.typeId,
                MessageType.FEEDBACK.module,
                "意见反馈消息",
                "",
                0,
                ""
            )
        )
        sessionInfos.add(
            SessionInfo(
                MessageType.TRAVEL.typeId,
                MessageType.TRAVEL.module,
                "文旅资源库消息",
                "",
                0,
                ""
            )
        )
        sessionInfos.add(
            SessionInfo(
                MessageType.WARNING.typeId,
                MessageType.WARNING.module,
                "客诉预警消息",
                "",
                0,
                ""
            )
        )
    }
}
