package com.brireno.modulebase.net

import android.util.Log
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxBus
import d.a.r.a
import java.net.SocketTimeoutException
import m.h_2
import org.json.JSONObject

abstract class ResponseCallBack<T> : a<T>() {

    /**
     * Each error reaches failure exactly once, except 401, which only posts the logout event.
     */
    override fun onError(e: Throwable) {
        try {
            // An error that is not h_2 fails this cast, lands in the catch and reports UNKNOWN.
            if ((e as h_2).a() == ApiCode.UNAUTHORIZED) {
                // 未授权，通过 RxBus 发送登出事件
                RxBus.post("cn.nhdc.oneapp.logout")
            } else {
                val string = e.d()?.d()?.string() + ""

                if (string.isNotEmpty()) {
                    // Malformed JSON throws here and ends in the UNKNOWN failure.
                    val jsonObject = JSONObject(string)

                    if (jsonObject.has("message")) {
                        failure(e.a(), jsonObject.getString("message"))
                    } else {
                        failure(e.a(), e.c())
                    }

                } else {
                    failure(e.a(), e.c())
                }
                L.e("code:${e.a()},message:${e.message}")
            }
        } catch (exception: Exception) {
            if (exception is SocketTimeoutException) {
                failure(ApiCode.GATEWAY_TIMEOUT, "网络连接超时，请稍后再试")
            } else {
                failure(ApiCode.UNKNOWN, "未知错误")
            }
            Log.e("tag", "onError: $e")
        }

    }

    override fun onNext(t: T) {
        success(t)
    }

    abstract fun failure(code: Int, message: String)

    override fun onComplete() {

    }

    abstract fun success(data: T)
}
