/*
 * Handles Xiaomi push callbacks, recording the latest message, topic, alias, account, registration
 * id and accept times in per-instance fields. Arriving notifications are checked for a logout
 * message type. Clicked notifications are handed to PushPlatform as click events, and pass-through
 * messages go to PushPlatform.dispatchMessage. Command results update the stored values only when
 * the result code is 0.
 */
package com.brireno.modulebase.push

import android.content.Context
import android.text.TextUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxBus
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import org.json.JSONObject

class MIPushReceiver : PushMessageReceiver() {

    /**
     * Per-instance state, overwritten by each callback that carries a new value.
     */
    private var mRegId: String? = null
    private var mTopic: String? = null
    private var mAlias: String? = null
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    private var mUserAccount: String? = null
    private var mMessage: String? = null

    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        mMessage = message.getContent()
        // Only the first non-empty value among topic, alias and user account is recorded; the
        // others keep their earlier values.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount()
        }
        L.i("MIPush Arrived:" + mMessage)
        try {
            // Content that is not JSON, or that lacks msgType, throws and is silently ignored.
            val jsonObject = JSONObject(mMessage)
            // A msgType of "0002" posts the logout event string on RxBus.
            if ("0002".equals(jsonObject.getString("msgType"))){
                RxBus.post("cn.nhdc.oneapp.logout")
            }
        } catch (e:Exception) {

        }
    }

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        mMessage = message.getContent()
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount()
        }
        L.i("MIPush clicked:" + mMessage)
        PushPlatform.dispatchMessageClickedEvent(context, mMessage)
    }

    override fun onReceivePassThroughMessage(context: Context, message: MiPushMessage) {
        mMessage = message.getContent()
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic()
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias()
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            mUserAccount = message.getUserAccount()
        }
        // Dispatch runs before logging, so the log line appears only if dispatch returns normally.
        PushPlatform.dispatchMessage(mMessage)
        L.i("onReceivePassThroughMessage:" + mMessage)
    }

    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        val command = message.getCommand()
        val arguments = message.getCommandArguments()
        // A missing or short argument list yields null; for example, arguments ["a"] give cmdArg1
        // "a" and cmdArg2 null.
        val cmdArg1 = if (arguments != null && arguments!!.size > 0) arguments!![0] else null
        val cmdArg2 = if (arguments != null && arguments!!.size > 1) arguments!![1] else null

        if ("register" == command) {
            // Any nonzero result code leaves the stored value unchanged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1
            }
        } else if ("set-alias" == command) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1
            }
        } else if ("unset-alias" == command) {
            // Success stores the argument in mAlias just as set-alias does, so mAlias holds the
            // last alias acted on.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1
            }
        } else if ("subscribe-topic" == command) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1
            }
        } else if ("unsubscibe-topic" == command) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1
            }
        } else if ("accept-time" == command) {
            // Both arguments are stored, as the start and the end of the accepted period.
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1
                mEndTime = cmdArg2
            }
        }


    }

    /**
     * Handles only the register result, storing the registration id on success; other commands are
     * ignored here.
     */
    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        val command = message.getCommand()
        val arguments = message.getCommandArguments()
        val cmdArg1 = if (arguments != null && arguments!!.size > 0) arguments!![0] else null
        if ("register" == command) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1
            }
        }
    }
}
