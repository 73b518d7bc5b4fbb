/*
 * Turns the sign-in upload response into a broadcast that carries either the sign time and address
 * or the server's message.
 */
package com.brireno.oneapp.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L

import com.brireno.moduleuser.until.DateUtils

import java.util.Calendar

class SignInResultCallback(private val address: String, private val context: Context) : ResponseCallBack<ResponseModel<Any>>() {
    /**
     * Failures are only logged, and no broadcast is sent.
     */
    override fun failure(code: Int, message: String) {
        L.i(" -------- $code")
    }

    override fun success(response: ResponseModel<Any>) {
        val intent = Intent()
        intent.action = "com.signIn.receiver"
        // Code "0000" adds the time and address with index 0; any other code adds the server
        // message with index 1.
        if (response.code == "0000") {
            //获取当前分钟
            val mInMinute = Calendar.getInstance().get(Calendar.MINUTE)
            //获取24小时制当前时
            val mInHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

            val bundle = Bundle()
            // Hour and minute are zero-padded, so 9:05 is written as 09:05 after the date.
            bundle.putString("time", DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd") + " " + (if (mInHour < 10) "0$mInHour" else mInHour) + ":" + if (mInMinute < 10) "0$mInMinute" else mInMinute)
            bundle.putString("address", address)
            bundle.putInt("index",0)
            intent.putExtras(bundle)
        }else {
            val bundle = Bundle()
            bundle.putString("message", response.message)
            bundle.putInt("index",1)
            intent.putExtras(bundle)
        }
        //8.0及以上系统
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26, implicit broadcasts no longer reach manifest-registered receivers, so
            // the receiver class is named explicitly.
            intent.component = ComponentName(context.packageName, "com.brireno.oneapp.SignInReceiver")
        }
        context.sendBroadcast(intent)
    }
}
