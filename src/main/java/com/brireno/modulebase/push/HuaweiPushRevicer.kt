/*
 * Receives Huawei push events and forwards each one as an Intent to callbacks registered in a
 * shared static list. Notification clicks cancel the shown notification and pass the message to
 * PushPlatform. Pass-through payloads have their extras object dispatched, and token updates go
 * out under ACTION_TOKEN. Every event also emits an ACTION_UPDATEUI intent carrying a log line.
 * One lock guards the list for both registration and delivery.
 */
package com.brireno.modulebase.push

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.huawei.hms.support.api.push.PushReceiver
import com.brireno.modulebase.utils.L
import org.json.JSONObject

class HuaweiPushRevicer : PushReceiver() {

    override fun onEvent(context: Context?, event: PushReceiver.Event?, extras: Bundle?) {
        var updateUiIntent = Intent()
        updateUiIntent.action = ACTION_UPDATEUI
        var msg = extras?.getString(BOUND_KEY.pushMsgKey)
        var notifyId = 0

        // Only opened or button-clicked notifications count as clicks; other events just produce
        // the log intent.
        if (PushReceiver.Event.NOTIFICATION_OPENED == event || PushReceiver.Event.NOTIFICATION_CLICK_BTN == event) {
            notifyId = extras!!.getInt(BOUND_KEY.pushNotifyId, 0)
            // An id of 0 means none was supplied, so nothing is cancelled.
            if (notifyId != 0) {
                var manager=context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancel(notifyId)
            }
            PushPlatform.dispatchMessageClickedEvent(context, msg)
        }
        L.i("message:"+msg)
        updateUiIntent.putExtra("log", "Received event,notifyId:" + notifyId + " msg:" + msg)
        callBack(updateUiIntent)
        super.onEvent(context, event, extras)
    }

    override fun onPushMsg(context: Context, msg: ByteArray, extras: Bundle): Boolean {
        try {
            // The payload is decoded as UTF-8; text that is not a JSON object throws and is
            // reported through the log intent instead.
            var ctrlMsg = String(msg, charset("UTF-8"))
            var updateUiIntent = Intent()
            updateUiIntent.action = ACTION_UPDATEUI
            updateUiIntent.putExtra("log", "Receive a push pass message with the message:" + ctrlMsg)
            callBack(updateUiIntent)
            var jsmsg = JSONObject(ctrlMsg)
            // Payloads without an extras key are logged but not dispatched.
            if (jsmsg.has("extras")) {
                var extrs = jsmsg.getJSONObject("extras")
                PushPlatform.dispatchMessage(extrs.toString())
            }
        } catch (e: Exception) {
            var updateUiIntent = Intent()
            updateUiIntent.action = ACTION_UPDATEUI
            updateUiIntent.putExtra("log", "Receive push pass message, exception:" + e.message)
            callBack(updateUiIntent)
        }

        return false
    }

    override fun onPushState(context: Context?, pushState: Boolean) {
        var updateUiIntent = Intent()
        updateUiIntent.action = ACTION_UPDATEUI
        updateUiIntent.putExtra("log", "The Push connection status is:" + pushState)
        callBack(updateUiIntent)
    }

    override fun onToken(context: Context, tokenIn: String, extras: Bundle?) {
        // Throws if extras is null, before any callback is notified.
        var belongId = extras!!.getString("belongId")
        var updateToken = Intent()
        updateToken.action = ACTION_TOKEN
        updateToken.putExtra(ACTION_TOKEN, tokenIn)
        callBack(updateToken)
        var updateUiIntent = Intent()
        updateUiIntent.action = ACTION_UPDATEUI
        updateUiIntent.putExtra("log", "belongId is:" + belongId + " Token is:" + tokenIn)
        callBack(updateUiIntent)
    }

    companion object {
        const val ACTION_UPDATEUI = "action.updateUI"
        const val ACTION_TOKEN = "action.updateToken"
        /**
         * Static, so registrations outlive receiver instances and must be removed with
         * unRegisterPushCallback.
         */
        private val pushCallbacks = ArrayList<IPushCallback>()
        private val CALLBACK_LOCK = Any()
        fun registerPushCallback(callback: IPushCallback) {
            synchronized(CALLBACK_LOCK) {
                pushCallbacks!!.add(callback)
            }
        }

        fun unRegisterPushCallback(callback: IPushCallback) {
            synchronized(CALLBACK_LOCK) {
                pushCallbacks!!.remove(callback)
            }
        }
    }

    private fun callBack(intent: Intent) {
        synchronized(CALLBACK_LOCK) {
            // Callbacks run under the lock in registration order; adding or removing a callback
            // from inside onReceive throws ConcurrentModificationException.
            for (pushCallback in pushCallbacks!!) {
                pushCallback?.onReceive(intent)
            }
        }
    }

    interface IPushCallback {
        fun onReceive(intent: Intent)
    }
}
