/*
 * Handles JPush broadcasts by action. Custom messages and notification clicks pass their extra
 * JSON to PushPlatform, arriving notifications are checked for a logout message type, and
 * registration and all other actions are only logged.
 */
package com.brireno.modulebase.push

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxBus
import org.json.JSONObject

class JPushReceiver : BroadcastReceiver() {

    /**
     * Looked up once and cached for this receiver instance.
     */
    private var nm: NotificationManager? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        if (null == nm) {
            nm = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }
        val bundle = intent?.getExtras()
        if (JPushInterface.ACTION_REGISTRATION_ID == intent?.action) {
            L.i("JPush 用户注册成功")

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED == intent?.action) {
            L.i("接受到推送下来的自定义消息")
            val msg = (bundle?.getString(JPushInterface.EXTRA_EXTRA))
            L.i("bundle:$bundle")
            // Passes the raw extra string, possibly null, without parsing it.
            PushPlatform.dispatchMessage(msg)
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent?.action) {
            L.i("接受到推送下来的通知")
            try {
                val msg:String? = if (bundle!=null) bundle.getString(JPushInterface.EXTRA_EXTRA) else null
                L.i("---- msg "+msg)
                // A missing or non-JSON extra throws here and is only logged.
                val jsonObject = JSONObject(msg)
                // A msgType of "0002" posts the logout event string on RxBus; any other type does
                // nothing.
                if ("0002".equals(jsonObject.getString("msgType"))){
                    RxBus.post("cn.nhdc.oneapp.logout")
                }
            } catch (e:Exception) {
                L.i("----- e "+e)
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent?.action) {
            L.i("用户点击打开了通知")
            val msg = bundle?.getString(JPushInterface.EXTRA_EXTRA)
            PushPlatform.dispatchMessageClickedEvent(context, msg)
        } else {
            L.i("Unhandled intent - " + intent?.action)
        }
    }
}
