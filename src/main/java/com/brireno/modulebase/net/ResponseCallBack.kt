/*
 * Rx observer that passes each emitted value to success and each error to failure with a code and
 * message. An HTTP 401 posts a logout event on RxBus instead of calling failure. Other HTTP errors
 * use the message field of the JSON error body when it has one, otherwise the HTTP message.
 */
package com.brireno.modulebase.net

import android.util.Log
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxBus
import io.reactivex.observers.DisposableObserver
import java.net.SocketTimeoutException
import retrofit2.HttpException
import org.json.JSONObject

abstract class ResponseCallBack<T> : DisposableObserver<T>() {

    override fun onError(e: Throwable) {
        try {
            // An error that is not HttpException fails this cast, lands in the catch and reports UNKNOWN.
            if ((e as HttpException).code() == ApiCode.UNAUTHORIZED) {
                // 未授权，通过 RxBus 发送登出事件
                RxBus.post("cn.nhdc.oneapp.logout")
            } else {
                // A missing body becomes the text null, which JSONObject rejects, so that case
                // ends in the catch with UNKNOWN.
                val string = e.response()?.errorBody()?.string() + ""

                if (string.isNotEmpty()) {
                    val jsonObject = JSONObject(string)

                    if (jsonObject.has("message")) {
                        failure(e.code(), jsonObject.getString("message"))
                    } else {
                        failure(e.code(), e.message())
                    }

                } else {
                    failure(e.code(), e.message())
                }
                L.e("code:${e.code()},message:${e.message}")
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

    /**
     * Does nothing, so subclasses only see success or failure.
     */
    override fun onComplete() {

    }

    abstract fun success(data: T)
}
