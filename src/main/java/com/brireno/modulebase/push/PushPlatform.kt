/*
 * Chooses one of three push SDKs by device brand, sets it up in init, and in register obtains a
 * registration token that it passes to the PushCallBack along with a platform tag. register must
 * store the application context and callback before the private init helpers run, because those
 * helpers read both lateinit fields. Incoming message strings are fanned out to IPushCallback
 * listeners, which are added and removed under CALLBACK_LOCK. dispatchMessageClickedEvent turns a
 * JSON click payload into an Intent that starts a fixed activity in a new task.
 */
package com.brireno.modulebase.push

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.brireno.modulebase.push.emui.HMSAgent
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SystemUtils
import com.brireno.modulebase.utils.rom.ROM
import com.xiaomi.mipush.sdk.MiPushClient
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object PushPlatform {

    /**
     * These keys are read from the click payload JSON and reused unchanged as Intent extra names,
     * so the receiving activity reads the same names.
     */
    const val MESSAGE_TYPE = "msgType"
    const val MESSAGE_EXTRA = "id"
    const val MESSAGE_EXTENSION = "extension"
    const val MESSAGE_LINK = "link"

    const val MESSAGE_TYPE_SYSTEM = "1000"//系统通知
    const val MESSAGE_TYPE_COMMON = "0000"//普通通知
    const val MESSAGE_TYPE_WEB = "0001"//Web
    const val MESSAGE_TYPE_LOGOUT = "0002"//退出
    const val MESSAGE_TYPE_FEEDBACK = "1001"//反馈中心
    const val MESSAGE_TYPE_INBOX = "1201"//收件箱
    const val MESSAGE_TYPE_SIGN = "1101"//巡航签到
    const val MESSAGE_TYPE_SCHEDULE = "1301"//日程待办
    const val MESSAGE_TYPE_INVEST = "1401"//投资立项
    const val MESSAGE_TYPE_TASK = "1501"//督导任务
    const val MESSAGE_TYPE_TRAVEL_ADD = "1601"//员工出差审核到审
    const val MESSAGE_TYPE_TRAVEL_EXAMINE = "1602"//部门出差审核到审
    const val MESSAGE_TYPE_WARNING_NEW = "1701"
    const val MESSAGE_TYPE_WARNING_UPDATE = "1702"

    const val APPROVAL_MSG = "APPROVAL_MSG"

    private const val MIPUSH = "MIPUSH"
    private const val HMPUSH = "HMPUSH"
    private const val JPUSH = "JPUSH"
    /**
     * Both lateinit fields are set only by register, before any init helper reads them; keeping
     * the application context means no activity is held by this object.
     */
    private lateinit var mContext: Context

    private lateinit var mCallBack: PushCallBack

    private const val DEFAULT_ORG = "EXAMPLE_ORG"

    /**
     * register adds DEFAULT_ORG on every call, but because this is a set, repeated calls leave a
     * single entry.
     */
    private val mOrgPaths = HashSet<String>()

    private val pushCallbacks = ArrayList<IPushCallback>()

    private val CALLBACK_LOCK = Any()

    /**
     * The isBrandHuawei check wins over isBrandXiaoMi, and every other device takes the
     * JPushInterface branch; register uses the same order, so it queries the SDK set up here.
     */
    fun init(app: Application) {
        if (SystemUtils.isBrandHuawei()) {
            HMSAgent.init(app)
        } else if (SystemUtils.isBrandXiaoMi()) {
            MiPushClient.registerPush(app, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY")
        } else {
            JPushInterface.init(app)
        }
    }

    fun register(context: Context, callBack: PushCallBack) {
        mContext = context.applicationContext
        mCallBack = callBack
        mOrgPaths.add(DEFAULT_ORG)
        if (SystemUtils.isBrandHuawei()) {
            initHuaweiPush()
        } else if (SystemUtils.isBrandXiaoMi()) {
            initMiPush()
        } else {
            initJPush()
        }
    }

    fun registerPushCallback(callback: IPushCallback) {
        synchronized(CALLBACK_LOCK) { pushCallbacks.add(callback) }
    }

    fun unRegisterPushCallback(callback: IPushCallback) {
        synchronized(CALLBACK_LOCK) { pushCallbacks.remove(callback) }
    }

    /**
     * Each listener receives the raw message, including null, in the order it was registered.
     */
    fun dispatchMessage(message: String?) {
        for (callback in pushCallbacks) {
            callback.onReceive(message)
        }
    }

    fun unregister() {
        // Acts only when getRom reports ROM.EMUI, which is a different test from the isBrandHuawei
        // check used by register.
        if (SystemUtils.getRom() === ROM.EMUI) {
            HuaweiPushRevicer.unRegisterPushCallback(object : HuaweiPushRevicer.IPushCallback {
                override fun onReceive(intent: Intent) {
                }
            })
        }
    }

    private fun initHuaweiPush() {
        // The listener captures this flag, so only the first non-empty token is reported; for
        // updateToken values "", "abc", "def", the "" is skipped, "abc" is reported and "def" is
        // ignored.
        var isInit = false
        HuaweiPushRevicer.registerPushCallback(object : HuaweiPushRevicer.IPushCallback {
            override fun onReceive(intent: Intent) {
                val action = intent.action
                val extras = intent.extras
                // updateUI intents that carry extras fall into an empty branch; only updateToken
                // intents lead to any action.
                if (extras != null && TextUtils.equals(
                        action,
                        "action.updateUI"
                    )
                ) {
                } else {
                    if (extras != null && TextUtils.equals(
                            action,
                            "action.updateToken"
                        )
                    ) {

                        val token = extras.getString("action.updateToken")
                        if (!isInit && !TextUtils.isEmpty(token)) {
                            isInit = true
                            L.i("HuaweiPush:${token}")
                            // token!! cannot throw here, because TextUtils.isEmpty returned false,
                            // which rules out null.
                            mCallBack.onRegisterSuccess(token!!, HMPUSH)
                        }
                    }
                }
            }
        })
        // This result is only passed to L.i; mCallBack hears about a token only through the
        // updateToken listener above.
        HMSAgent.Push.getToken { result -> L.i("getToken:$result") }
    }

    private fun initJPush() {
        // The ID is read synchronously and reported at once, with no emptiness check, unlike the
        // HMSAgent branch.
        val token = JPushInterface.getRegistrationID(mContext)
        mCallBack.onRegisterSuccess(token, JPUSH)
        L.i("--- token $token")
    }

    private fun initMiPush() {
        // As in initJPush, the value is reported once, with no check for emptiness.
        val token = MiPushClient.getRegId(mContext)
        mCallBack.onRegisterSuccess(token, MIPUSH)
    }

    /**
     * platform is one of the MIPUSH, HMPUSH or JPUSH tags, so the receiver can tell which SDK
     * issued the token.
     */
    interface PushCallBack {
        fun onRegisterSuccess(token: String, platform: String)
    }

    interface IPushCallback {
        fun onReceive(message: String?)
    }

    /**
     * A null or empty message returns at once, and each key is copied only if present;
     * {"msgType":"1201","id":"42"} gives extras msgType="1201" and id="42" with no extension or
     * link. A JSON parse error or a failing startActivity is caught, so nothing starts, and a null
     * context builds the Intent but starts nothing.
     */
    fun dispatchMessageClickedEvent(context: Context?, message: String?) {
        if (message == null || message.isEmpty()) {
            return
        }
        try {
            val jsonObject = JSONObject(message)
            L.i("--- dispatchMessageClickedEvent $jsonObject")
            val intent = Intent()
            // The component is named explicitly by package and class, so the Intent reaches that
            // activity whichever module calls this.
            intent.setClassName(
                "com.brireno.oneapp",
                "com.brireno.oneapp.ui.NotifyMessageActivity"
            )
            if (jsonObject.has(MESSAGE_TYPE)) {
                intent.putExtra(MESSAGE_TYPE, jsonObject.getString(MESSAGE_TYPE))
            }
            if (jsonObject.has(MESSAGE_EXTRA)) {
                intent.putExtra(MESSAGE_EXTRA, jsonObject.getString(MESSAGE_EXTRA))
            }
            if (jsonObject.has(MESSAGE_EXTENSION)) {
                intent.putExtra(MESSAGE_EXTENSION, jsonObject.getString(MESSAGE_EXTENSION))
            }
            if (jsonObject.has(MESSAGE_LINK)) {
                intent.putExtra(MESSAGE_LINK, jsonObject.getString(MESSAGE_LINK))
            }
            // Starting an activity from a non-activity context, such as an application or receiver
            // context, requires FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context?.startActivity(intent)
        } catch (e: Exception) {
        }
    }
}
