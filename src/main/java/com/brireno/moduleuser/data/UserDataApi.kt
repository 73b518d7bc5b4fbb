/*
 * Declares the user module's Retrofit endpoints: approval lists and counts, messages, favourites,
 * sign-in records and settings, devices, reminders, schedules, holidays, meetings, user details,
 * system settings and upload credentials. Methods marked suspend return the decoded response
 * directly and are called from coroutines. The others return RxJava Observables that send the
 * request only when subscribed. Paths with a leading slash resolve from the host root of the base
 * URL, and the rest resolve relative to the base URL's path. UserDataManager implements this
 * interface by forwarding each call to a Retrofit-generated instance of it.
 */
package com.brireno.moduleuser.data

import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.beans.UserInfo
import com.brireno.modulebase.beans.system.SystemData
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.moduleuser.data.bean.AttentionData
import com.brireno.moduleuser.data.bean.MeetingBean
import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.moduleuser.data.bean.NewOaData
import com.brireno.moduleuser.data.bean.NewOaDataHanle
import com.brireno.moduleuser.data.bean.SignRecordListData
import com.brireno.moduleuser.data.bean.UserMonthData
import com.brireno.moduleuser.data.bean.oa.InitiatedData
import com.brireno.moduleuser.data.bean.oa.OaBeanV2
import com.brireno.moduleuser.data.bean.oa.OaHandleNum
import com.brireno.moduleuser.data.bean.oa.OaListData2
import com.brireno.moduleuser.data.bean.oa.OaSelfBean
import com.brireno.moduleuser.data.bean.schedule.DayData
import com.brireno.moduleuser.data.bean.schedule.HolidaysData
import com.brireno.moduleuser.data.bean.schedule.MonthData
import com.brireno.moduleuser.data.bean.signin.AnomalyData
import com.brireno.moduleuser.data.bean.signin.DayDetailDataV3
import com.brireno.moduleuser.data.bean.signin.DeviceData
import com.brireno.moduleuser.data.bean.signin.LocationSettingData
import com.brireno.moduleuser.data.bean.signin.RemindData
import com.brireno.moduleuser.data.bean.signin.SameRecordsData
import com.brireno.moduleuser.data.bean.signin.SignInRecordDataV2

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

import java.util.ArrayList
import java.util.HashMap

/**
 * A method added here must also be overridden in UserDataManager, which implements this interface,
 * usually as a one-line forward to the Retrofit proxy.
 */
interface UserDataApi {

    @POST("/work/common/oa/handle")
    @Headers("Content-Type: application/json")
    suspend fun handleOa(@Header("LtpaToken") token: String, @Body body: RequestBody):ResponseModel<ResponseModelPage<NewOaDataHanle>>

    //获取消息
    @POST("/mc/app/messageList")
    suspend fun listMessages(@Body body: RequestBody):ResponseModel<List<MessageBean>>

    /**
     * A null level or docSubject leaves that query parameter out of the URL entirely, and sortFlag
     * defaults to CREATE_TIME_DESC. Kotlin also applies these defaults when the call goes through
     * UserDataManager, because its override cannot declare defaults of its own.
     */
    @GET("/work/common/oa/self")
    suspend fun getItiatedDataCooperation(@Header("LtpaToken") token: String, @Query ("current") current:Int,
                                 @Query ("size") size:Int,@Query ("level") level: Int? = null,
                                 @Query ("docSubject") docSubject: String? = null,
                                 @Query ("sortFlag") sortFlag: String = "CREATE_TIME_DESC"):ResponseModel<ResponseModelPage<InitiatedData>>

    //办公待办数
    @GET("/work/app/oa/countByCode")
    suspend fun getOaCount(@Header("cookie") cookie: String,
                           @Query("handleType") type: String,
                           @Query("fdLevel") fdLevel: String?
    ): ResponseModel<List<NewOaData>>


    /**
     * There is no leading slash, so the path is appended to the base URL's path, as it is for
     * getSelfOaPage, getOaHandleNum, handleApproval, getApproval and getUserDetail. With no
     * Content-Type header declared, the body keeps its own media type.
     */
    @POST("app/auth/createSsoUrl")
    suspend fun createSsoUrl(@Body body: RequestBody):ResponseModel<String>

    //收件箱,发件箱
    @GET("dwwb-portal/approval/self-flow?buildSso=false")
    @Headers("Content-Type: application/json")
    suspend fun getSelfOaPage(@QueryMap options: HashMap<String, Any>):ResponseModel<ResponseModelPage<OaSelfBean>>


    /**
     * level has no default, so every caller must pass it, possibly null to omit it. name defaults
     * to null and is then left out, and orderByField defaults to startTime. userCode, current,
     * orderBy and affiliation are always sent.
     */
    @GET("/nbpm/task/get/applying")
    suspend fun getApplying(@Query("userCode") userCode: String,
                             @Query("current") current: Int,
                             @Query("level") level: Int?,
                             @Query("name") name: String? = null,
                             @Query("orderBy") orderBy: String,
                             @Query("orderByField") orderByField: String = "startTime",
                             @Query("affiliation") affiliation: String
    ): ResponseModel<ResponseModelPage<OaListData2>>


    /**
     * The id travels as the focusId query parameter of a GET, and the reply is a plain string
     * inside the response model.
     */
    @GET("/app/collect/focus")
    suspend fun focus(@Query("focusId") focusId: String): ResponseModel<String>

    /**
     * Takes no arguments, and its relative path resolves against the base URL's path.
     */
    @GET("publisher/approval/handle-num")
    suspend fun getOaHandleNum(): ResponseModel<OaHandleNum>

    /**
     * Retrofit's Observable is cold, so nothing is sent until a subscriber attaches, and the reply
     * carries no typed data beyond the unit model.
     */
    @POST("/mc/app/readMessage")
    fun readMessage(@Body body: RequestBody):Observable<ResponseModelUnit>

    /**
     * 待办OA
     */
    @POST("publisher/approval/handle")
    @Headers("Content-Type: application/json")
    suspend fun handleApproval(@Body body: RequestBody):ResponseModel<ResponseModelPage<OaBeanV2>>

    /**
     * The fixed buildSso=false query is part of the relative URL and is sent with every call.
     * Retrofit URL-encodes the id into the path segment, so a slash inside it does not add a path
     * level.
     */
    @GET("publisher/approval/handle/{id}?buildSso=false")
    suspend fun getApproval(@Path("id") id:String):ResponseModel<OaBeanV2>

    /**
     * Both userId and dataInfo are required and are sent as query parameters.
     */
    @GET("uc/user/detail")
    suspend fun getUserDetail(@Query("userId") userId: String, @Query("dataInfo") dataInfo: String): ResponseModel<UserInfo>

    @GET("/app/signIn/web/everyDayRecords")
    fun getEveryDayRecords(@Query("date") date: String):Observable<ResponseModel<List<SignRecordListData>>>

    /**
     * Dates here and in the other schedule and sign-in calls are plain strings. Retrofit only
     * URL-encodes them, so their format is whatever the caller builds.
     */
    @GET("/app/calendar/new/schedule/dailyAgenda")
    fun getDailyAgenda(
            @Query("date") date: String,
            @Query("userId") userId: String
    ): Observable<ResponseModel<List<DayData>>>

    /**
     * All three query strings are required, and the result decodes as a map from a string key to a
     * list of MonthData.
     */
    @GET("/app/calendar/new/schedule/new/monthScheduleView")
    fun getMonthSchedule(
            @Query("startDate") startDate: String,
            @Query("endDate") endDate: String,
            @Query("userId") userId: String
    ): Observable<ResponseModel<Map<String, List<MonthData>>>>

    /**
     * A single date string selects the record, and the reply is one DayDetailDataV3 object, not a
     * list.
     */
    @GET("/signin/punch/data/dailyRecord/v3")
    fun getDayDetail(
            @Query("date") date: String
    ): Observable<ResponseModel<DayDetailDataV3>>

    /**
     * The Int year is sent as its decimal text in the year query parameter.
     */
    @GET("/app/calendar/holiday/getHolidays")
    fun getHolidays(
            @Query("year") year: Int
    ): Observable<ResponseModel<List<HolidaysData>>>

    @POST("/uc/user/update")
    fun updateUser(@Body body: RequestBody):Observable<ResponseModel<Boolean>>

    //获取定位设置
    @GET("/signin/punch/data/findLocations")
    suspend fun getLocationSettingAsync(@Query("sign") sign: String): ResponseModel<LocationSettingData>

    /**
     * Uses the same endpoint and parameter as getLocationSettingAsync. This variant returns an
     * Observable for RxJava callers, while the other one suspends.
     */
    @GET("/signin/punch/data/findLocations")
    fun getLocationSetting(@Query("sign") sign: String): Observable<ResponseModel<LocationSettingData>>

    //获取异常数据
    @GET("/signin/punch/data/checkData")
    fun getAnomalyData(@Query("startDate") startDate: String,
                           @Query("endDate") endDate: String):Observable<ResponseModel<HashMap<String,ArrayList<AnomalyData>>>>

    //获取异常数据
    @GET("/signin/punch/data/checkData/v2")
    fun getAnomalyDataV2(@Query("startDate") startDate: String,
                       @Query("endDate") endDate: String):Observable<ResponseModel<HashMap<String,ArrayList<AnomalyData>>>>

    //签到记录
    @GET("/signin/punch/data/recordView/v3")
    fun getSignInRecords(@Query("startDate") startDate: String,
                                @Query("endDate") endDate: String):Observable<ResponseModel<ArrayList<SignInRecordDataV2>>>


    //获取设备
    @GET("/signin/punch/data/listDeviceByDate")
    suspend fun getDevices():ResponseModel<List<DeviceData>>

    //签到
    @POST("/signin/punch/data/signIn/v2")
    fun signIn(@Body body: RequestBody):Observable<ResponseModel<SameRecordsData>>

    //签到
    @GET("/signin/punch/data/getSameRecords")
    suspend fun getSameRecordsAsync():ResponseModel<List<SameRecordsData>>

    //签到
    @GET("/signin/punch/data/getSameRecords")
    fun getSameRecords():Observable<ResponseModel<List<SameRecordsData>>>


    /**
     * Takes one date string and returns a list of UserMonthData. It uses the /app/signIn/web
     * prefix, like getEveryDayRecords.
     */
    @GET("/app/signIn/web/monthSignInView")
    fun getMonthSignIn(@Query("date") date: String):Observable<ResponseModel<List<UserMonthData>>>

    //获取提醒列表
    @GET("/signin/punch/setting/notice/list")
    fun getRemindList():Observable<ResponseModel<List<RemindData>>>

    /**
     * The same endpoint is used to create and to update a reminder. The reply returns the stored
     * RemindData.
     */
    @POST("/signin/punch/setting/notice/saveOrUpdate")
    fun saveRemindSetting(@Body body: RequestBody):Observable<ResponseModel<RemindData>>

    /**
     * The id fills the path segment, and the DELETE carries no body.
     */
    @DELETE("/signin/punch/setting/notice/del/{id}")
    fun deleteRemind(@Path("id") id:String):Observable<ResponseModel<Boolean>>

    //获取收藏人列表
    @GET("/app/collect/getCollectUsers")
    fun getAttentionUsers():Observable<ResponseModel<List<AttentionData>>>

    //发送收藏消息
    @Headers("Content-Type: application/json","Accept: application/json")
    @POST("/app/collect/new/collectMsg")
    fun sendCollectMessage(@Body requestBody: RequestBody): Observable<ResponseModelUnit>

    //删除收藏消息
    @DELETE("/app/collect/cancelCollection/{id}")
    @Headers("Content-Type:application/x-www-form-urlencoded")
    fun cancelCollection(@Path("id") id: String):Observable<ResponseModelUnit>

    /**
     * appName and moduleName are required, and current and size select the page. The reply is a
     * page model rather than a plain list.
     */
    @GET("/mc/app/message/page")
    fun getMessagePage(@Query("appName") appName: String,
                       @Query("moduleName") moduleName: String,
                       @Query("current") current: Int,
                       @Query("size") size: Int,
    ): Observable<ResponseModel<ResponseModelPage<MessageBean>>>

    /**
     * Uses the same endpoint and body as listMessages, exposed as an Observable where listMessages
     * suspends.
     */
    @POST("/mc/app/messageList")
    fun getMessageList(@Body body: RequestBody): Observable<ResponseModel<List<MessageBean>>>

    /**
     * Returns the system settings object directly from a suspend call with no parameters.
     */
    @GET("/app/common/systemSetting/v3")
    suspend fun getSystemSetting():ResponseModel<SystemData>

    /**
     * Each map entry becomes a query parameter named by its key, with the value's toString() as
     * its value. Parameter order follows HashMap iteration, so it is not fixed.
     */
    @GET("/app/meeting/getList")
    fun getMeetings(@QueryMap options: HashMap<String, Any>):Observable<ResponseModel<List<MeetingBean>>>

    /**
     * The OSS upload credentials, the same endpoint the web module reads them from.
     */
    @GET("/auth/ossToken/stsToken")
    fun getOssConfig(): Observable<ResponseModel<OssBean>>
}
