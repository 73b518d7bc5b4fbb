/*
 * Wraps the Retrofit-generated CommandService in an app-wide singleton that implements the same
 * interface, forwarding each call unchanged to a proxy built on first use. Calls come in two
 * styles: suspend functions return the decoded response directly inside a coroutine, while the
 * others return RxJava Observables that do nothing until subscribed. Callers get the one shared
 * instance through the companion object, so every screen shares the same service proxy and the
 * Retrofit setup inherited from RetrofitRequestImpl.
 */
package com.brireno.modulecommand.net

import android.content.Context
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulecommand.net.data.HomeHotData2
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.net.data.alert.AlertBean
import com.brireno.modulecommand.net.data.alert.AlertDetailBean
import com.brireno.modulecommand.net.data.alert.AlertTaskBean
import com.brireno.modulecommand.net.data.penetrate.PenetrateData
import com.brireno.modulecommand.net.data.task.TaskBean
import com.brireno.modulecommand.net.data.task.TaskDetailBean
import com.brireno.modulecommand.net.data.warning.WarningBean
import com.brireno.modulecommand.net.data.warning.WarningDetailBean
import io.reactivex.Observable
import okhttp3.RequestBody

class CommandDataManager(context: Context):RetrofitRequestImpl(context),CommandService {

    /**
     * Kotlin's default lazy is synchronized, so createService runs at most once, on the first
     * forwarded call, even under concurrent access.
     */
    private val serviceLazy = lazy { createService(CommandService::class.java) }
    private val service by serviceLazy

    override suspend fun closeWarning(taskId: String): ResponseModelUnit {
        return service.closeWarning(taskId)
    }

    override fun getFinancingBalance(
        orgId: String, summaryType: String, resourceCode: String
    ): Observable<ResponseModel<ProjectData>> {
        return service.getFinancingBalance(orgId, summaryType, resourceCode)
    }

    override fun getPenetrateData(url: String): Observable<ResponseModel<PenetrateData>> {
        return service.getPenetrateData(url)
    }

    override fun getTaskList(
        action: String,
        current: Int
    ): Observable<ResponseModel<ResponseModelPage<TaskBean>>> {
        return service.getTaskList(action, current)
    }

    /**
     * Supplies the URL the base class asks for; when BuildConfigHelper returns null, an empty
     * string is returned instead.
     */
    override fun getUrl() = BuildConfigHelper.getUrl()?: ""

    override fun getWarningList(
        type: String,
        current: Int
    ): Observable<ResponseModel<ResponseModelPage<WarningBean>>> {
        return service.getWarningList(type,current)
    }

    /**
     * The return type is inferred from the service method, so it stays ResponseModelUnit like the
     * other suspend posts.
     */
    override suspend fun addWarning(requestBody: RequestBody) = service.addWarning(requestBody)

    override suspend fun getWarningDetail(id: String): ResponseModel<WarningDetailBean> {
        return service.getWarningDetail(id)
    }

    override suspend fun isTaskRead(action: String): ResponseModel<Boolean> {
        return service.isTaskRead(action)
    }

    override fun getTaskDetail(id: String): Observable<ResponseModel<TaskDetailBean>> {
        return service.getTaskDetail(id)
    }

    override suspend fun replyWarning(requestBody: RequestBody): ResponseModelUnit {
        return service.replyWarning(requestBody)
    }

    override fun getIndexTaskList(indexWarningMsgId: String): Observable<ResponseModel<List<AlertTaskBean>>> {
        return service.getIndexTaskList(indexWarningMsgId)
    }

    override fun getAlertHistory(id: String): Observable<ResponseModel<List<AlertBean>>> {
        return service.getAlertHistory(id)
    }

    override fun feedbackTask(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return service.feedbackTask(requestBody)
    }

    override fun submitTaskFlow(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return service.submitTaskFlow(requestBody)
    }

    override fun getAlertDetail(id: String): Observable<ResponseModel<AlertDetailBean>> {
        return service.getAlertDetail(id)
    }

    override fun getAlertList(
        current: Int,
        size: Int,
        status: Int
    ): Observable<ResponseModel<ResponseModelPage<AlertBean>>> {
        return service.getAlertList(current, size, status)
    }

    override fun deleteTaskComment(taskLogId: String): Observable<ResponseModelUnit> {
        return service.deleteTaskComment(taskLogId)
    }

    override fun finishTask(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return service.finishTask(requestBody)
    }

    override suspend fun addPerson(requestBody: RequestBody): ResponseModelUnit {
        return service.addPerson(requestBody)
    }

    override suspend fun getHomeHotData(requestBody: RequestBody): ResponseModel<HomeHotData2> {
        return service.getHomeHotData(requestBody)
    }

    override fun assignTask(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return service.assignTask(requestBody)
    }
    companion object {

        @Volatile
        private var instance: CommandDataManager? = null

        /**
         * Both instance and getInstance are plain aliases for getOrCreate and return the same
         * object.
         */
        fun instance(context: Context) = getOrCreate(context)

        fun getInstance(context: Context) = getOrCreate(context)

        /**
         * Double-checked locking: the first null check avoids taking the lock once the instance
         * exists, and the second check inside synchronized stops two threads from each building
         * one. Only the application context is kept, and the context passed on later calls is
         * ignored.
         */
        fun getOrCreate(context: Context): CommandDataManager {
            return instance ?: synchronized(this) {
                instance ?: CommandDataManager(context.applicationContext).also { instance = it }
            }
        }
    }

}
