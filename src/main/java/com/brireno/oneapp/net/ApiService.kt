/*
 * Declares the HTTP endpoints the app calls as Retrofit annotations on an interface. They cover
 * login and token refresh, account changes, the home app list and banners, push settings, sign-in
 * reminders and automatic sign-in, feedback tickets, and knowledge and office news. A
 * Retrofit-built implementation turns each method into a request. Suspend methods return the
 * parsed envelope directly and must run in a coroutine. Observable methods only describe the call
 * and run it for RxJava subscribers. Paths that start with a slash resolve from the host root and
 * discard any path in the base URL, while paths without one are appended to it.
 */
package com.brireno.oneapp.net

import com.brireno.modulebase.beans.LoginResponseModel
import com.brireno.modulebase.beans.UserInfo
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.moduleuser.data.bean.AutomaticData
import com.brireno.moduleweb.beans.Token
import com.brireno.oneapp.net.data.AppInfo
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.net.data.BannerResponse
import com.brireno.oneapp.net.data.Course
import com.brireno.oneapp.net.data.Document
import com.brireno.oneapp.net.data.News
import com.brireno.oneapp.net.data.OfficialDocument
import com.brireno.oneapp.net.data.SettingBean
import com.brireno.oneapp.net.data.TaskWarningSummary
import com.brireno.oneapp.net.data.feedback.FeedbackDetailDataV2
import com.brireno.oneapp.net.data.feedback.FeedbackListDataV2
import com.brireno.oneapp.net.data.feedback.FeedbackPointData
import com.brireno.oneapp.net.data.feedback.ReplyListData
import com.brireno.oneapp.net.data.feedback.SystemDataV2
import com.brireno.oneapp.net.data.permission.PermissionData
import com.brireno.oneapp.net.data.sign.RemindSettingListData
import io.reactivex.Observable
import okhttp3.RequestBody
import java.util.HashMap
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiService {

    // 登录
    @POST("auth/oauth/token?grant_type=password&scope=server")
    suspend fun loginByPassword(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("code") code: String
    ): ResponseModel<LoginResponseModel>

    //短信验证码登录
    @POST("auth/oauth/mobile/token/sms")
    suspend fun loginBySms(
        @Query("mobile") mobile: String,
        @Query("gray_type") grayType: String,
        @Query("code") code: String
    ): ResponseModel<LoginResponseModel>

    //login app
    @GET("/auth/qrcode/login")
    fun loginByQrCode(@Query("code") code: String, @Query("isAccept") isAccept: Boolean): Observable<ResponseModelUnit>

    //token 刷新
    @POST("auth/oauth/token?grant_type=refresh_token")
    suspend fun refreshToken(@Query("refresh_token") refreshToken: String): ResponseModel<LoginResponseModel>

    /**
     * This path has no leading slash, so it resolves under the base URL path, while loginByQrCode
     * uses the root-based /auth/qrcode/login. The two land in the same folder only when the base
     * URL has no path of its own.
     */
    @GET("auth/qrcode/getInfo")
    fun getQrCodeInfo(@Query("code") code: String): Observable<ResponseModelUnit>

    //发送短信
    @GET("/auth/sms/send")
    fun sendSmsCode(@Query("phone") phone: String): Observable<ResponseModel<Any>>

    // 找回密码
    @POST("/uc/account/find/pass")
    fun findPassword(@Body requestBody: RequestBody): Observable<ResponseModel<Boolean>>

    //个人账户更改信息
    @POST("/uc/account/update")
    fun updateAccount(@Body requestBody: RequestBody): Observable<ResponseModel<Boolean>>

    /**
     * No Content-Type is fixed here, unlike sortApps, so the body's media type is whatever the
     * caller gave its RequestBody.
     */
    @POST("/uc/account/verification")
    fun verifyAccount(@Body body: RequestBody): Observable<ResponseModel<Boolean>>

    /**
     * In Retrofit's suspend form, a non-2xx reply is thrown as an HttpException instead of being
     * returned as a ResponseModel, so callers need a try/catch.
     */
    @GET("app/auth/getTokens")
    suspend fun getTokens(): ResponseModel<Token>

    /**
     * Both values go into the query string, e.g. userId=42 and dataInfo=x give
     * uc/user/detail?userId=42&dataInfo=x.
     */
    @GET("uc/user/detail")
    suspend fun getUserDetail(
        @Query("userId") userId: String,
        @Query("dataInfo") dataInfo: String
    ): ResponseModel<UserInfo>

    /**
     * Nothing is sent until the returned Observable is subscribed, so creating the call alone does
     * not log the user out.
     */
    @GET("app/auth/logout")
    fun logout(): Observable<ResponseModelUnit>

    /*homepage*/

    @GET("app/client/list/v2")
    fun getAppInfo(): Observable<ResponseModel<AppInfo>>

    /**
     * This is the same endpoint as getAppInfo: use this one from coroutines and getAppInfo from
     * RxJava chains, and keep both routes in step if the path changes.
     */
    @GET("app/client/list/v2")
    suspend fun fetchAppInfo(): ResponseModel<AppInfo>

    @GET("/app/client/buoyList")
    suspend fun getAppBuoys(): ResponseModel<List<AppItem>>

    // 排序
    @POST("/app/client/sort")
    @Headers("Content-Type: application/json", "Accept: application/json")
    fun sortApps(@Body requestBody: RequestBody): Observable<ResponseModelUnit>

    /**
     * Retrofit repeats a list query once per element, so codes = ["a", "b"] becomes
     * codes=a&codes=b, and an empty list sends no codes parameter at all.
     */
    @GET("app/ad/selectAllByCode/v3")
    suspend fun getBanners(@Query("codes") codes:List<String>): ResponseModel<BannerResponse>

    /**
     * 更新消息推送设置。
     *
     * @param userCode 账号
     * @param pushAble 是否开启推送
     */
    @FormUrlEncoded
    @POST("/mc/push/update_setting")
    fun updatePushSetting(
        @Field("userCode") userCode: String,
        @Field("pushAble") pushAble: Boolean
    ): Observable<ResponseModelUnit>

    /**
     * Despite the POST, every map entry becomes its own query parameter with its value turned to a
     * string, e.g. {"type" to 1} adds type=1, and no body parameter is declared.
     */
    @POST("mc/push/register")
    fun registerPush(@QueryMap options: HashMap<String, Any>): Observable<ResponseModel<SettingBean>>

    /*签到设置*/

    //自动签到**********************************************************
    //自动签到列表
    @GET("/signin/punch/setting/autoSetting/list/v2")
    suspend fun getAutoSettings(): ResponseModel<MutableList<AutomaticData>>

    //自动签到设置**********************
    @POST("/signin/punch/setting/autoSetting/save/v2")
    fun saveAutoSetting(@Body body: RequestBody): Observable<ResponseModel<AutomaticData>>


    /**
     * This writes to the /app/signIn/web route family, while saveAutoSetting and deleteAutoSetting
     * use the /signin/punch/.../v2 routes.
     */
    @POST("/app/signIn/web/setting/auto/update")
    fun updateAutoSetting(@Body body: RequestBody): Observable<ResponseModelUnit>


    //自动签到删除************************
    @DELETE("/signin/punch/setting/autoSetting/delete/v2/{id}")
    fun deleteAutoSetting(@Path("id") id: String): Observable<ResponseModelUnit>


    /*提醒列表************************************************************/
    @GET("/app/signIn/web/setting/list")
    fun getSignInSettings(): Observable<ResponseModel<List<RemindSettingListData>>>

    /**
     * The fixed Content-Type and Accept headers are added to every call of this method, whatever
     * body the caller passes.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/app/signIn/web/setting/save")
    fun saveSignInSetting(@Body requestBody: RequestBody): Observable<ResponseModelUnit>


    @Headers("Content-Type: application/x-www-form-urlencoded")
    @HTTP(method = "DELETE", hasBody = true, path = "/app/signIn/web/setting/delete")
    fun deleteSignInSetting(@Query("id") id: String): Observable<ResponseModelUnit>


    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("/app/signIn/web/setting/update")
    fun updateSignInSetting(@Body requestBody: RequestBody): Observable<ResponseModelUnit>


    /*home/discover*/

    @GET("/upms/feedback/appTip")
    fun getFeedbackPoint(): Observable<ResponseModel<FeedbackPointData>>


    /**
     * This path has no leading slash, so wod/... resolves under the base URL path, while
     * getFeedbackDetail's /wod/... resolves from the host root.
     */
    @POST("wod/feedback/change")
    suspend fun changeFeedback(@Body body: RequestBody): ResponseModel<Any>

    /**
     * The payload is typed Boolean?, so callers must handle a missing result as well as true and
     * false.
     */
    @POST("wod/instance/save")
    fun saveFeedback(@Body requestBody: RequestBody): Observable<ResponseModel<Boolean?>>

    /**
     * Size defaults to 10 when omitted. A null state is left out of the query by Retrofit, so
     * state = null and current = 2 send only size=10&current=2.
     */
    @GET("wod/feedback/page")
    fun getFeedbackList(
        @Query("size") size: Int = 10,
        @Query("state") state: Int?,
        @Query("current") current: Int
    ): Observable<ResponseModel<ResponseModelPage<FeedbackListDataV2>?>>

    @GET("/wod/instance/detail/{id}")
    suspend fun getFeedbackDetail(@Path("id") id: String): ResponseModel<FeedbackDetailDataV2>

    //系统列表
    @GET("/wod/sys/operationSystem")
    fun getSystems(): Observable<ResponseModel<MutableList<SystemDataV2>?>>

    //推荐课程
    @GET("app/knowledge/recommend")
    fun getRecommendCourses(): Observable<ResponseModel<List<Course>>>

    /**
     * The cookie argument is sent as the LtpaToken header on this call only; the static headers
     * come on top of it.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("work/common/oa/news")
    fun getNews(
        @Header("LtpaToken") cookie: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseModel<ResponseModelPage<News>>>

    /**
     * This shares its route and LtpaToken header with getOfficialDocumentPageWithCookie and
     * differs only in being a suspend call instead of an Observable.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("work/common/oa/official")
    suspend fun getOfficialDocumentPage(
        @Header("LtpaToken") cookie: String,
        @Body requestBody: RequestBody
    ): ResponseModel<ResponseModelPage<OfficialDocument>>

    /**
     * Page, size and order are fixed in the URL, so this always asks for page 1 of 4 items in
     * descending order.
     */
    @GET("app/kms/knowledge/obtainKnowledgeInfo?pageNo=1&pageSize=4&orderBy=desc")
    fun getKnowledgeDocuments(): Observable<ResponseModel<List<Document>>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("work/common/oa/official")
    fun getOfficialDocumentPageWithCookie(
        @Header("LtpaToken") cookie: String,
        @Body requestBody: RequestBody
    ): Observable<ResponseModel<ResponseModelPage<OfficialDocument>>>

    /**
     * Both paging values are required here, with no defaults, and are sent exactly as given, e.g.
     * pageSize=20&pageNo=1.
     */
    @GET("app/knowledge/searchCourse")
    fun searchCourses(
        @Query("keyword") keyword: String,
        @Query("pageSize") pageSize: Int,
        @Query("pageNo") pageNo: Int
    ): Observable<ResponseModel<ResponseModelPage<Course>>>

    @GET("/app/knowledge/view")
    fun viewKnowledge(@Query("id") id: String): Observable<ResponseModelUnit>


    /**
     * home/assistant/reply
     */

    @GET("/wod/action/reply/list/{id}")
    suspend fun getReplyList(
        @Path("id") id: String,
        @Query("redHotType") redHotType: String = "user_front"
    ): ResponseModel<ReplyListData>

    /**
     * This is a suspend call with a root-based path, so it ignores any path in the base URL.
     */
    @GET("/app/common/permission")
    suspend fun getPermissions(): ResponseModel<PermissionData>

    @GET("app/common/task/total")
    suspend fun getTaskWarningSummary(): ResponseModel<TaskWarningSummary>

}
