/*
 * Provides the user module's network calls through one shared object, a process-wide
 * UserDataManager that implements UserDataApi by forwarding calls to a Retrofit proxy of that same
 * interface. Callers reach it through getOrCreate or one of its aliases, which build it once from
 * the application context. The inherited createService builds the proxy lazily on the first
 * forwarded call, and every later request reuses it. getUrl overrides an inherited hook with the
 * URL from BuildConfigHelper.
 */
package com.brireno.moduleuser.data

import android.content.Context

import com.brireno.modulebase.beans.OssBean
import com.brireno.modulebase.beans.UserInfo
import com.brireno.modulebase.beans.system.SystemData
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper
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

import java.util.ArrayList
import java.util.HashMap

/**
 * The context goes straight to RetrofitRequestImpl. getOrCreate always passes the application
 * context, but the public constructor accepts any context.
 */
class UserDataManager(context: Context) : RetrofitRequestImpl(context),
        UserDataApi {

    companion object {
        @Volatile
        private var INSTANCE: UserDataManager? = null

        /**
         * Returns null when nothing has been created or set yet, and unlike getOrCreate it never
         * builds an instance.
         */
        fun getInstance() = INSTANCE

        /**
         * Replaces the shared instance without taking the lock. Passing null clears it, so the
         * next getOrCreate builds a fresh manager.
         */
        fun setInstance(instance: UserDataManager?) {
            INSTANCE = instance
        }

        /**
         * Uses double-checked creation. The first read skips the lock when an instance exists, and
         * the second read inside synchronized on the companion keeps two threads that both saw
         * null from each creating one. Only applicationContext is stored, so the singleton does
         * not keep the caller's Activity or other short-lived context alive.
         */
        fun getOrCreate(context: Context) =
                getInstance() ?: synchronized(this) {
                    getInstance() ?: UserDataManager(context.applicationContext).also {
                        setInstance(it)
                    }
                }

        /**
         * getInstance(context), instance and get are aliases, and each returns exactly what
         * getOrCreate returns.
         */
        fun getInstance(context: Context) = getOrCreate(context)

        fun instance(context: Context) = getOrCreate(context)

        fun get(context: Context) = getOrCreate(context)
    }

    /**
     * JvmName renames this property's getter to serviceLazy. Without it the getter would compile
     * to getService() and clash with the private function below. by lazy initializes under a lock
     * by default, so concurrent first calls still create one proxy.
     */
    @get:JvmName("serviceLazy")
    private val service by lazy {
        createService(UserDataApi::class.java)
    }

    /**
     * Returns the same lazy proxy as reading service directly, and the forwarders below use both
     * forms interchangeably.
     */
    private fun getService(): UserDataApi = service

    /**
     * Each forwarding override passes its arguments unchanged to the proxy and returns its
     * Observable or suspends on its result. None of them adds caching, thread switching or error
     * handling.
     */
    override fun getDailyAgenda(date: String, userId: String): Observable<ResponseModel<List<DayData>>> {
        return getService().getDailyAgenda(date, userId)
    }

    override fun getMessageList(body: RequestBody): Observable<ResponseModel<List<MessageBean>>> {
        return getService().getMessageList(body)
    }

    override suspend fun getSelfOaPage(options: HashMap<String, Any>): ResponseModel<ResponseModelPage<OaSelfBean>> {
        return getService().getSelfOaPage(options)
    }

    override suspend fun handleOa(token: String, body: RequestBody): ResponseModel<ResponseModelPage<NewOaDataHanle>> {
        return getService().handleOa(token, body)
    }

    override fun saveRemindSetting(body: RequestBody): Observable<ResponseModel<RemindData>> {
        return getService().saveRemindSetting(body)
    }

    override fun updateUser(body: RequestBody): Observable<ResponseModel<Boolean>> {
        return getService().updateUser(body)
    }

    override fun getEveryDayRecords(date: String): Observable<ResponseModel<List<SignRecordListData>>> {
        return getService().getEveryDayRecords(date)
    }

    /**
     * An override cannot redeclare defaults. A caller that omits level, docSubject or sortFlag
     * therefore gets the interface's values: null, null and CREATE_TIME_DESC.
     */
    override suspend fun getItiatedDataCooperation(token: String, current: Int, size: Int, level: Int?, docSubject: String?, sortFlag: String): ResponseModel<ResponseModelPage<InitiatedData>> {
        return getService().getItiatedDataCooperation(token, current, size, level,docSubject,sortFlag)
    }

    override fun getMessagePage(appName: String, moduleName: String, current: Int, size: Int): Observable<ResponseModel<ResponseModelPage<MessageBean>>> {
        return getService().getMessagePage(appName, moduleName, current, size)
    }

    override suspend fun getDevices(): ResponseModel<List<DeviceData>> {
        return getService().getDevices()
    }

    override suspend fun createSsoUrl(body: RequestBody): ResponseModel<String> {
        return getService().createSsoUrl(body)
    }

    override fun getLocationSetting(sign: String): Observable<ResponseModel<LocationSettingData>> {
        return getService().getLocationSetting(sign)
    }

    override fun getMeetings(options: HashMap<String, Any>): Observable<ResponseModel<List<MeetingBean>>> {
        return getService().getMeetings(options)
    }

    /**
     * Returns the Observable untouched, so the credential request runs only once a caller
     * subscribes to it.
     */
    override fun getOssConfig(): Observable<ResponseModel<OssBean>> {
        return getService().getOssConfig()
    }

    override fun readMessage(body: RequestBody): Observable<ResponseModelUnit> {
        return getService().readMessage(body)
    }

    override suspend fun handleApproval(body: RequestBody): ResponseModel<ResponseModelPage<OaBeanV2>> {
        return getService().handleApproval(body)
    }

    override fun getHolidays(year: Int): Observable<ResponseModel<List<HolidaysData>>> {
        return getService().getHolidays(year)
    }

    override suspend fun getUserDetail(userId: String, dataInfo: String): ResponseModel<UserInfo> {
        return getService().getUserDetail(userId, dataInfo)
    }

    override suspend fun getLocationSettingAsync(sign: String): ResponseModel<LocationSettingData> {
        return getService().getLocationSettingAsync(sign)
    }

    override suspend fun getApproval(id: String):ResponseModel<OaBeanV2> {
        return getService().getApproval(id)
    }

    override fun deleteRemind(id: String): Observable<ResponseModel<Boolean>> {
        return getService().deleteRemind(id)
    }

    override fun getSameRecords(): Observable<ResponseModel<List<SameRecordsData>>> {
        return getService().getSameRecords()
    }

    /**
     * java.util.HashMap and java.util.ArrayList are spelled out here but are the same types
     * imported above, so this signature matches the interface.
     */
    override fun getAnomalyDataV2(startDate: String, endDate: String): Observable<ResponseModel<java.util.HashMap<String, java.util.ArrayList<AnomalyData>>>> {
        return getService().getAnomalyDataV2(startDate, endDate)
    }

    override suspend fun listMessages(body: RequestBody): ResponseModel<List<MessageBean>> {
        return getService().listMessages(body)
    }

    override fun getDayDetail(date: String): Observable<ResponseModel<DayDetailDataV3>> {
        return getService().getDayDetail(date)
    }

    override fun getAttentionUsers(): Observable<ResponseModel<List<AttentionData>>> {
        return getService().getAttentionUsers()
    }

    override fun getMonthSchedule(startDate: String, endDate: String, userId: String): Observable<ResponseModel<Map<String, List<MonthData>>>> {
        return getService().getMonthSchedule(startDate, endDate, userId)
    }

    /**
     * Overrides the inherited URL hook. A null from BuildConfigHelper becomes an empty string
     * rather than propagating null.
     */
    override fun getUrl(): String {
        return BuildConfigHelper.getUrl() ?: ""
    }

    /**
     * From here on the overrides read service directly instead of calling getService(), and both
     * reach the same proxy.
     */
    override suspend fun getSystemSetting(): ResponseModel<SystemData> {
        return service.getSystemSetting()
    }

    /**
     * The second parameter is named handleType here but type in UserDataApi. A named-argument call
     * must use the name that belongs to the receiver's declared type.
     */
    override suspend fun getOaCount(cookie: String, handleType: String, fdLevel: String?): ResponseModel<List<NewOaData>> {
        return service.getOaCount(cookie,handleType,fdLevel)
    }

    override suspend fun getSameRecordsAsync(): ResponseModel<List<SameRecordsData>> {
        return service.getSameRecordsAsync()
    }

    /**
     * When callers omit name and orderByField, the defaults come from the interface. level has
     * none and must always be passed, even if it is null.
     */
    override suspend fun getApplying(userCode: String, current: Int, level: Int?, name: String?, orderBy: String, orderByField: String, affiliation: String): ResponseModel<ResponseModelPage<OaListData2>> {
        return service.getApplying(userCode,current,level,name,orderBy,orderByField,affiliation)
    }

    override fun getRemindList(): Observable<ResponseModel<List<RemindData>>> {
        return service.getRemindList()
    }

    /**
     * Forwarded unchanged, the sign-in request is sent only when the returned Observable is
     * subscribed.
     */
    override fun signIn(body: RequestBody): Observable<ResponseModel<SameRecordsData>> {
        return service.signIn(body)
    }

    override fun getSignInRecords(startDate: String, endDate: String): Observable<ResponseModel<ArrayList<SignInRecordDataV2>>> {
        return service.getSignInRecords(startDate, endDate)
    }

    override suspend fun getOaHandleNum(): ResponseModel<OaHandleNum> {
        return service.getOaHandleNum()
    }

    override suspend fun focus(focusId: String): ResponseModel<String> {
        return service.focus(focusId)
    }

    override fun sendCollectMessage(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return service.sendCollectMessage(requestBody)
    }

    /**
     * The id is forwarded into the path segment. The form-urlencoded Content-Type header comes
     * from the interface annotation, even though no body is sent.
     */
    override fun cancelCollection(id: String): Observable<ResponseModelUnit> {
        return service.cancelCollection(id)
    }

    /**
     * Targets the older checkData endpoint, while getAnomalyDataV2 above targets its v2 path with
     * the same parameters and result type.
     */
    override fun getAnomalyData(startDate: String, endDate: String): Observable<ResponseModel<java.util.HashMap<String, java.util.ArrayList<AnomalyData>>>> {
        return service.getAnomalyData(startDate, endDate)
    }

    /**
     * The date string goes to the endpoint as given, with no format check in this layer.
     */
    override fun getMonthSignIn(date: String): Observable<ResponseModel<List<UserMonthData>>> {
        return service.getMonthSignIn(date)
    }

}
