/*
 * Sends task feedback, finish, transfer, comment deletion and detail requests to
 * CommandDataManager, and reports each outcome to the bound view. Each method builds its request,
 * applies RxSchedulers.compose(), subscribes with a ResponseCallBack and passes the returned
 * subscriber to addDisposable from BasePresenter. A response code of "0000" counts as success. Any
 * other code, or the failure callback, reports false. The first three methods all answer through
 * feedbackResponse, so the view cannot tell which request a result belongs to when several are in
 * flight.
 */
package com.brireno.modulecommand.ui.task.presenter

import android.content.Context
import com.google.gson.JsonObject
import com.brireno.modulebase.base.mvp.BasePresenter
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.task.TaskDetailBean
import okhttp3.RequestBody
import okhttp3.MediaType
import org.json.JSONArray
import org.json.JSONObject

class TaskFeedbackPresenter(context: Context, val view: TaskFeedbackView) : BasePresenter<TaskFeedbackView>(context, view) {
    /**
     * Posts a Gson object with id, content and a caller-chosen logType. finishTask and
     * transferTask fix logType themselves instead.
     */
    fun addTaskLog(taskId: String, content: String, logType: String) {
        val request = JsonObject()
        request.addProperty("id", taskId)
        request.addProperty("content", content)
        request.addProperty("logType", logType)

        // The body is sent as JSON with a UTF-8 media type, the same way as in finishTask and
        // transferTask.
        CommandDataManager.instance(mContext)
            .feedbackTask(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    request.toString()
                )
            )
            .compose(RxSchedulers.compose())
            .apply {
                // RxJava's subscribeWith returns the same callback object it is given, so the
                // inner apply hands exactly this subscriber to addDisposable.
                subscribeWith(object : ResponseCallBack<ResponseModelUnit>() {
                    override fun success(data: ResponseModelUnit) {
                        // Only "0000" is success; a reply with any other code reports false even
                        // though the server answered.
                        if ("0000" == data.code) {
                            view.feedbackResponse(true)
                        } else {
                            view.feedbackResponse(false)
                        }
                    }

                    // Network or parsing failures also report false; the code and message are
                    // dropped.
                    override fun failure(code: Int, message: String) {
                        view.feedbackResponse(false)
                    }
                }).apply {
                    addDisposable(this)
                }
            }
    }

    /**
     * Sends only the id with logType fixed to FINISH and no content, to the finishTask endpoint
     * rather than feedbackTask.
     */
    fun finishTask(taskId: String) {
        val request = JsonObject()
        request.addProperty("id", taskId)
        request.addProperty("logType", "FINISH")

        CommandDataManager.instance(mContext)
            .finishTask(
                RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    request.toString()
                )
            )
            .compose(RxSchedulers.compose())
            .apply {
                subscribeWith(object : ResponseCallBack<ResponseModelUnit>() {
                    override fun success(data: ResponseModelUnit) {
                        if ("0000" == data.code) {
                            view.feedbackResponse(true)
                        } else {
                            view.feedbackResponse(false)
                        }
                    }

                    override fun failure(code: Int, message: String) {
                        view.feedbackResponse(false)
                    }
                }).apply {
                    addDisposable(this)
                }
            }
    }

    /**
     * Uses org.json here rather than Gson so the executor list can be nested directly. An empty
     * list still sends "executors":[].
     */
    fun transferTask(taskId: String, content: String, executorIds: List<String>) {
        val jsonObject = JSONObject()
        jsonObject.put("id", taskId)
        jsonObject.put("executors", JSONArray(executorIds))
        jsonObject.put("content", content)
        jsonObject.put("logType", "TRANSFER")

        val type = MediaType.parse("application/json;charset=UTF-8")
        // the list is serialized as a JSON array
        val json = jsonObject.toString()
        val body = RequestBody.create(type, json)
        // Transfers go to submitTaskFlow, unlike the plain log entries posted in addTaskLog.
        CommandDataManager.instance(mContext).submitTaskFlow(body)
            .compose(RxSchedulers.compose())
            .apply {
                subscribeWith(object : ResponseCallBack<ResponseModelUnit>() {
                    override fun success(data: ResponseModelUnit) {
                        if ("0000" == data.code) {
                            view.feedbackResponse(true)
                        } else {
                            view.feedbackResponse(false)
                        }
                    }

                    override fun failure(code: Int, message: String) {
                        view.feedbackResponse(false)
                    }
                }).apply {
                    addDisposable(this)
                }
            }
    }

    /**
     * Sends the log id directly, with no JSON body, and reports the result through delComment
     * rather than feedbackResponse.
     */
    fun deleteComment(taskLogId: String) {
        CommandDataManager.instance(mContext)
            .deleteTaskComment(taskLogId)
            .compose(RxSchedulers.compose())
            .apply {
                subscribeWith(object : ResponseCallBack<ResponseModelUnit>() {
                    override fun success(data: ResponseModelUnit) {
                        if ("0000" == data.code) {
                            view.delComment(true)
                        } else {
                            view.delComment(false)
                        }
                    }

                    override fun failure(code: Int, message: String) {
                        view.delComment(false)
                    }
                }).apply {
                    addDisposable(this)
                }
            }
    }

    fun loadTaskDetail(taskId: String) {
        CommandDataManager.instance(mContext)
            .getTaskDetail(taskId)
            .compose(RxSchedulers.compose())
            .apply {
                subscribeWith(object : ResponseCallBack<ResponseModel<TaskDetailBean>>() {
                    override fun success(data: ResponseModel<TaskDetailBean>) {
                        // The view is updated only for code "0000" with a non-null body. Other
                        // codes, a null body and failures leave the screen unchanged.
                        if (data.code == "0000") {
                            data.body?.let {
                                view.showTaskDetail(it)
                            }
                        }
                    }

                    // Failures are ignored, so the view gets no signal that loading failed.
                    override fun failure(code: Int, message: String) {
                    }

                }).apply { addDisposable(this) }
            }
    }

}
