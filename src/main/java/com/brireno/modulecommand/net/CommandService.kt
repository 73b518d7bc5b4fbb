/*
 * Declares the Retrofit endpoints for tasks, warnings, alerts, financing totals and home data.
 * Retrofit turns each annotated method into an HTTP request whose query, path or body comes from
 * the parameters. For a suspend method, Retrofit returns the decoded body and throws on a non-2xx
 * response. A method returning an Observable instead delivers the result or the error to its
 * subscriber.
 */
package com.brireno.modulecommand.net

import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.ResponseModelUnit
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
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface CommandService {

    /**
     * current is sent as a query value, so paging is driven entirely by the caller incrementing
     * it.
     */
    @GET("app/v2/task/taskList")
    fun getTaskList(
        @Query("action") action: String,
        @Query("current") current: Int
    ): Observable<ResponseModel<ResponseModelPage<TaskBean>>>

    @GET("app/v2/task/isRead")
    suspend fun isTaskRead(@Query("action") action: String): ResponseModel<Boolean>

    @GET("app/v2/task/taskInfo")
    fun getTaskDetail(@Query("id") id: String): Observable<ResponseModel<TaskDetailBean>>

    /**
     * These four task posts declare JSON content and accept headers explicitly; the warn posts
     * below rely on whatever media type the RequestBody itself carries.
     */
    @Headers("Content-Type: application/json","Accept: application/json")
    @POST("app/v2/task/flow")
    fun submitTaskFlow(@Body requestBody: RequestBody): Observable<ResponseModelUnit>

    @Headers("Content-Type: application/json","Accept: application/json")
    @POST("app/v2/task/feedback")
    fun feedbackTask(@Body requestBody: RequestBody): Observable<ResponseModelUnit>

    @Headers("Content-Type: application/json","Accept: application/json")
    @POST("app/v2/task/finish")
    fun finishTask(@Body requestBody: RequestBody):Observable<ResponseModelUnit>


    @Headers("Content-Type: application/json","Accept: application/json")
    @POST("app/v2/task/assignTask")
    fun assignTask(@Body requestBody: RequestBody):Observable<ResponseModelUnit>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment of the base URL; the other paths with a leading slash behave the same way.
     */
    @DELETE("/app/v2/task/delComment/{taskLogId}")
    fun deleteTaskComment(@Path("taskLogId") taskLogId :String):Observable<ResponseModelUnit>

    /**
     * The page size of 20 is fixed in the path, so only type and current vary per call.
     */
    @GET("warn/administration/appList?size=20")
    fun getWarningList(
        @Query("type") type: String,
        @Query("current") current: Int
    ): Observable<ResponseModel<ResponseModelPage<WarningBean>>>

    @POST("warn/administration/add")
    suspend fun addWarning(@Body requestBody: RequestBody): ResponseModelUnit

    @GET("warn/administration/detail")
    suspend fun getWarningDetail(@Query("id") id: String): ResponseModel<WarningDetailBean>

    @POST("warn/administration/addPerson")
    suspend fun addPerson(@Body requestBody: RequestBody): ResponseModelUnit

    @POST("warn/administration/reply")
    suspend fun replyWarning(@Body requestBody: RequestBody): ResponseModelUnit

    /**
     * Sent as a POST with no body; the task id travels only as a query parameter.
     */
    @POST("warn/administration/close")
    suspend fun closeWarning(@Query("taskId") taskId: String): ResponseModelUnit

    /**
     * Omitted arguments default to size 10 and status 1; overriding implementations inherit these
     * defaults, so the manager does too.
     */
    @GET("app/indexWarningMsg/getPage")
    fun getAlertList(
        @Query("current") current: Int,
        @Query("size") size: Int = 10,
        @Query("status") status: Int = 1
    ): Observable<ResponseModel<ResponseModelPage<AlertBean>>>

    @GET("app/indexWarningMsg/getOne")
    fun getAlertDetail(@Query("id") id: String): Observable<ResponseModel<AlertDetailBean>>

    @GET("/app/indexWarningMsg/getHistory")
    fun getAlertHistory(@Query("id") id: String): Observable<ResponseModel<List<AlertBean>>>

    @GET("app/indexTask/list")
    fun getIndexTaskList(@Query("indexWarningMsgId")indexWarningMsgId:String):Observable<ResponseModel<List<AlertTaskBean>>>

    @GET("/extra/bigdata/financing/getTotalFinancingBalance")
    fun getFinancingBalance(
        @Query("orgId") orgId: String,
        @Query("summaryType") summaryType: String,
        @Query("resourceCode") resourceCode: String
    ): Observable<ResponseModel<ProjectData>>

    @GET
    fun getPenetrateData(@Url url: String): Observable<ResponseModel<PenetrateData>>

    @POST("/app/command/getData/v3")
    suspend fun getHomeHotData(@Body requestBody: RequestBody):ResponseModel<HomeHotData2>
}
