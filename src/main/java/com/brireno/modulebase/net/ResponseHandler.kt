/*
 * Turns Retrofit calls and their failures into ResponseModel values, so callers inspect a result
 * instead of catching exceptions. handleResponse runs a call that returns a raw Response: on a
 * non-success status it reads the error body and uses its JSON "message" field, falling back to
 * the HTTP status message. On success it returns the parsed body. responseHandler runs a call that
 * already yields a model and keeps its data only when the code is "0000". Exceptions thrown in
 * either go through getErrorMessage, and a status equal to ApiCode.UNAUTHORIZED also posts a
 * logout event on RxBus.
 */
package com.brireno.modulebase.net

import android.util.Log
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxBus
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response

object ResponseHandler {

    fun getErrorMessage(e: Exception): String {
        return try {
            // Exceptions that are not HttpException fail this cast and land in the catch, which
            // returns the fixed fallback text.
            val httpException = e as HttpException
            L.i(httpException.code().toString())
            if (httpException.code() == ApiCode.UNAUTHORIZED) {
                // The unauthorized path returns the literal "401" rather than a server message.
                RxBus.post("cn.nhdc.oneapp.logout")
                "401"
            } else {

                val errorMessage =
                    httpException.response()?.errorBody()?.string() + ""
                if (errorMessage.isNotEmpty()) {
                    // A body that is not a JSON object throws here and also ends in the fallback
                    // text.
                    val errorJson = JSONObject(errorMessage)
                    if (errorJson.has("message")) {
                        errorJson.getString("message")
                    } else {
                        httpException.message()
                    }
                } else {
                    httpException.message()
                }
            }
        } catch (exception: Exception) {
            Log.e("tag", "onError: $e")
            "未知错误"
        }
    }

    suspend fun <T> handleResponse(
        block: suspend () -> Response<ResponseModel<T>>
    ): ResponseModel<T> {
        return try {
            val response = block()
            L.i(response.code().toString())
            if (!response.isSuccessful) {
                val errorMessage = if (response.code() == ApiCode.UNAUTHORIZED) {
                    RxBus.post("cn.nhdc.oneapp.logout")
                    response.errorBody()?.string()

                } else {
                    response.errorBody()?.string()

                }
                val message = if (errorMessage != null) {
                    if (errorMessage.isNotEmpty()) {
                        val errorJson = JSONObject(errorMessage)
                        if (errorJson.has("message")) {
                            errorJson.getString("message")
                        } else {
                            response.message()
                        }
                    } else {
                        response.message()
                    }
                } else {
                    response.message()
                }

                // Failures come back as a model with status false and null data, so callers must
                // check status before using data.
                ResponseModel("error", message, false, null as T)
            } else {
                // A successful response with an empty body throws here; the catch then passes it
                // to getErrorMessage, whose cast fails, giving the fallback text.
                response.body()!!
            }
        } catch (e: Exception) {
            ResponseModel("error", getErrorMessage(e), false, null as T)
        }
    }

    suspend fun <T> responseHandler(
        block: suspend () -> ResponseModel<T>
    ): ResponseModel<T> {
        return try {
            val response = block()
            // A non-"0000" code keeps the server's code, message and status but drops the data.
            if(response.code == "0000") response
            else ResponseModel(response.code, response.message, response.status, null as T)
        } catch (e: Exception) {
            ResponseModel("error", getErrorMessage(e), false, null as T)
        }
    }
}
