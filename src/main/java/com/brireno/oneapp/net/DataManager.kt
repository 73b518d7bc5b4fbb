/*
 * Provides the app-wide object that makes the API calls. It extends RetrofitRequestImpl and
 * implements ApiService by forwarding every method unchanged to a service built with the inherited
 * createService. The companion keeps one shared instance, created on first need from the
 * application context and replaceable through setInstance. Because each override only returns the
 * service's result, every method keeps the interface's call style, suspend or Observable, and
 * argument defaults come from the ApiService declarations.
 */
package com.brireno.oneapp.net

import android.content.Context
import com.brireno.modulebase.beans.LoginResponseModel
import com.brireno.modulebase.beans.UserInfo
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper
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

/**
 * Because the class implements ApiService itself, any endpoint added to the interface stops this
 * class from compiling until a forwarding override is written below.
 */
class DataManager(context: Context) : RetrofitRequestImpl(context),
    ApiService {

    /**
     * The lazy delegate runs createService once, on the first API call rather than in the
     * constructor. Kotlin's default lazy mode is synchronized, so threads that race on the first
     * call still share one service.
     */
    private val service: ApiService by lazy {
        createService(ApiService::class.java)
    }

    companion object {
        @Volatile
        private var instance: DataManager? = null

        /**
         * Returns null before the first getOrCreate or after setInstance(null), so callers that
         * need a value should use a context-taking overload.
         */
        fun getInstance() = instance

        /**
         * This and instance(context) both delegate to getOrCreate, so every context-taking entry
         * point returns the same shared object.
         */
        fun getInstance(context: Context) = getOrCreate(context)

        fun instance(context: Context) = getOrCreate(context)

        /**
         * Replaces the shared instance without taking the lock; passing null makes the next
         * getOrCreate build a fresh DataManager.
         */
        fun setInstance(dataManager: DataManager?) {
            instance = dataManager
        }

        /**
         * Uses double-checked locking: the first read skips the lock once an instance exists, and
         * the second check inside synchronized stops two threads that both saw null from each
         * constructing one. Storing the application context keeps an Activity from being held by
         * the singleton.
         */
        fun getOrCreate(context: Context): DataManager {
            return getInstance() ?: synchronized(this) {
                getInstance() ?: DataManager(context.applicationContext).also { setInstance(it) }
            }
        }
    }

    override suspend fun getTaskWarningSummary(): ResponseModel<TaskWarningSummary> {
        return service.getTaskWarningSummary()
    }

    override fun updatePushSetting(
        userCode: String,
        pushAble: Boolean
    ): Observable<ResponseModelUnit> {
        return service.updatePushSetting(userCode, pushAble)
    }

    override suspend fun changeFeedback(body: RequestBody): ResponseModel<Any> {
        return service.changeFeedback(body)
    }

    override fun deleteAutoSetting(id: String): Observable<ResponseModelUnit> {
        return service.deleteAutoSetting(id)
    }

    override fun sendSmsCode(phone: String): Observable<ResponseModel<Any>> {
        return service.sendSmsCode(phone)
    }

    /**
     * Only forwards the call; nothing in this class stores the tokens it returns, so saving them
     * is up to the caller.
     */
    override suspend fun refreshToken(refreshToken: String): ResponseModel<LoginResponseModel> {
        return service.refreshToken(refreshToken)
    }

    override suspend fun getFeedbackDetail(id: String): ResponseModel<FeedbackDetailDataV2> {
        return service.getFeedbackDetail(id)
    }

    /**
     * The list is passed through untouched, so the per-element query repetition from ApiService
     * applies, e.g. two codes give two codes= parameters.
     */
    override suspend fun getBanners(codes: List<String>): ResponseModel<BannerResponse> {
        return service.getBanners(codes)
    }

    override fun updateAutoSetting(body: RequestBody): Observable<ResponseModelUnit> {
        return service.updateAutoSetting(body)
    }

    override fun getFeedbackList(
        size: Int,
        state: Int?,
        current: Int
    ): Observable<ResponseModel<ResponseModelPage<FeedbackListDataV2>?>> {
        // the page size always falls back to the service default
        return service.getFeedbackList(state = state, current = current)
    }

    override fun saveAutoSetting(body: RequestBody): Observable<ResponseModel<AutomaticData>> {
        return service.saveAutoSetting(body)
    }

    override fun getFeedbackPoint(): Observable<ResponseModel<FeedbackPointData>> {
        return service.getFeedbackPoint()
    }

    override fun getNews(
        cookie: String,
        requestBody: RequestBody
    ): Observable<ResponseModel<ResponseModelPage<News>>> {
        // The cookie is sent unchanged as the LtpaToken header, so it must already be in the form
        // the server expects.
        return service.getNews(cookie, requestBody)
    }

    override suspend fun getAppBuoys(): ResponseModel<List<AppItem>> {
        return service.getAppBuoys()
    }

    override fun getQrCodeInfo(code: String): Observable<ResponseModelUnit> {
        return service.getQrCodeInfo(code)
    }

    override fun saveSignInSetting(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return service.saveSignInSetting(requestBody)
    }

    override suspend fun getUserDetail(userId: String, dataInfo: String): ResponseModel<UserInfo> {
        return service.getUserDetail(userId, dataInfo)
    }

    override fun deleteSignInSetting(id: String): Observable<ResponseModelUnit> {
        return service.deleteSignInSetting(id)
    }

    override fun updateSignInSetting(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return service.updateSignInSetting(requestBody)
    }

    override fun saveFeedback(requestBody: RequestBody): Observable<ResponseModel<Boolean?>> {
        return service.saveFeedback(requestBody)
    }

    override fun searchCourses(
        keyword: String,
        pageSize: Int,
        pageNo: Int
    ): Observable<ResponseModel<ResponseModelPage<Course>>> {
        return service.searchCourses(keyword, pageSize, pageNo)
    }

    override fun logout(): Observable<ResponseModelUnit> {
        return service.logout()
    }

    override fun viewKnowledge(id: String): Observable<ResponseModelUnit> {
        return service.viewKnowledge(id)
    }

    /**
     * Overrides the base class's URL hook with BuildConfigHelper's value; the Elvis operator keeps
     * the result non-null even when the helper returns null.
     */
    override fun getUrl(): String {
        return BuildConfigHelper.getUrl() ?: ""
    }

    override fun findPassword(requestBody: RequestBody): Observable<ResponseModel<Boolean>> {
        return service.findPassword(requestBody)
    }

    override suspend fun loginBySms(
        mobile: String,
        grayType: String,
        code: String
    ): ResponseModel<LoginResponseModel> {
        // The arguments are forwarded in declaration order. All three are Strings, so swapping
        // them would still compile but send values under the wrong query names.
        return service.loginBySms(mobile, grayType, code)
    }

    override suspend fun getTokens(): ResponseModel<Token> {
        return service.getTokens()
    }

    override fun getKnowledgeDocuments(): Observable<ResponseModel<List<Document>>> {
        return service.getKnowledgeDocuments()
    }

    override fun getSignInSettings(): Observable<ResponseModel<List<RemindSettingListData>>> {
        return service.getSignInSettings()
    }

    override suspend fun getOfficialDocumentPage(
        cookie: String,
        requestBody: RequestBody
    ): ResponseModel<ResponseModelPage<OfficialDocument>> {
        // This is the suspend counterpart of getOfficialDocumentPageWithCookie, and both post to
        // the same official-documents route.
        return service.getOfficialDocumentPage(cookie, requestBody)
    }

    override fun sortApps(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return service.sortApps(requestBody)
    }

    override fun getSystems(): Observable<ResponseModel<MutableList<SystemDataV2>?>> {
        return service.getSystems()
    }

    override suspend fun getPermissions(): ResponseModel<PermissionData> {
        return service.getPermissions()
    }

    override suspend fun getAutoSettings(): ResponseModel<MutableList<AutomaticData>> {
        return service.getAutoSettings()
    }

    override fun getAppInfo(): Observable<ResponseModel<AppInfo>> {
        return service.getAppInfo()
    }

    override fun registerPush(options: HashMap<String, Any>): Observable<ResponseModel<SettingBean>> {
        // The caller's map is passed on as the same object, and each of its entries becomes a
        // query parameter of the push registration.
        return service.registerPush(options)
    }

    override fun loginByQrCode(code: String, isAccept: Boolean): Observable<ResponseModelUnit> {
        return service.loginByQrCode(code, isAccept)
    }

    override fun getRecommendCourses(): Observable<ResponseModel<List<Course>>> {
        return service.getRecommendCourses()
    }

    override suspend fun fetchAppInfo(): ResponseModel<AppInfo> {
        return service.fetchAppInfo()
    }

    override suspend fun getReplyList(
        id: String,
        redHotType: String
    ): ResponseModel<ReplyListData> {
        // An override takes its defaults from the interface, so getReplyList(id) on a DataManager
        // still sends redHotType=user_front.
        return service.getReplyList(id, redHotType)
    }

    override fun updateAccount(requestBody: RequestBody): Observable<ResponseModel<Boolean>> {
        return service.updateAccount(requestBody)
    }

    override fun getOfficialDocumentPageWithCookie(
        cookie: String,
        requestBody: RequestBody
    ): Observable<ResponseModel<ResponseModelPage<OfficialDocument>>> {
        return service.getOfficialDocumentPageWithCookie(cookie, requestBody)
    }

    override suspend fun loginByPassword(
        username: String,
        password: String,
        code: String
    ): ResponseModel<LoginResponseModel> {
        // Per ApiService, username, password and code go out as query parameters next to the fixed
        // grant_type and scope in the URL.
        return service.loginByPassword(username, password, code)
    }

    override fun verifyAccount(body: RequestBody): Observable<ResponseModel<Boolean>> {
        // Like the other Observable methods, this sends nothing until the returned Observable is
        // subscribed.
        return service.verifyAccount(body)
    }

}
