/*
 * Declares the Retrofit endpoints of the travel resource service: paged searches and lists,
 * dictionary lookups, statistics, details, saves and the audit action. Each call returns an RxJava
 * Observable of ResponseModel wrapping the payload, except one suspend variant that returns the
 * body directly. Paths begin with a slash, so Retrofit resolves them against the host of the base
 * URL and drops any path the base URL carries. TravelDataManager both implements this interface
 * and forwards to a Retrofit-created instance of it.
 */
package com.brireno.moduletravel.net

import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.moduletravel.data.PopupWindowData
import com.brireno.moduletravel.net.data.ExamineData
import com.brireno.moduletravel.net.data.HomeData
import com.brireno.moduletravel.net.data.SearchData
import com.brireno.moduletravel.net.data.examine.ExamineDetailData
import com.brireno.moduletravel.net.data.manager.ManagerData
import com.brireno.moduletravel.net.data.resource.RecordData
import com.brireno.moduletravel.net.data.resource.ResourceInfoData
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paged calls take a page number in current and a page size that defaults to 15; Kotlin carries
 * that default over to the overrides in TravelDataManager. When a query value is null, as
 * subdivideCode may be, Retrofit leaves that parameter out.
 */
interface TravelApi {
    //分页查询id名称
    @GET("/ctrepo/wlzyk/resource/page")
    fun searchResources(@Query("key") key: String, @Query("subdivideCode") subdivideCode: String?, @Query("current") current: Int, @Query("size") size: Int = 15): Observable<ResponseModel<ResponseModelPage<SearchData>>>

    //查询项目列表
    @GET("/ctrepo/wlzyk/project/list")
    fun getProjectList(): Observable<ResponseModel<MutableList<ManagerData>>>

    //查询我的常去
    @GET("/ctrepo/wlzyk/resource/browseList")
    fun getBrowsingList(@Query("current") current: Int, @Query("size") size: Int = 15): Observable<ResponseModel<ResponseModelPage<SearchData>>>

    //根据细分分类Code查询分类列表
    @GET("/upms/dictParams/child/list")
    fun getDictChildList(@Query("parentCode") parentCode: String): Observable<ResponseModel<MutableList<PopupWindowData>?>>

    /**
     * Suspend variant of the dictionary lookup: Retrofit returns the decoded ResponseModel
     * directly and throws on a failed HTTP response instead of emitting an error. A null
     * parentCode omits the query.
     */
    @GET("/upms/dictParams/child/list")
    suspend fun getDictChildListSuspend(@Query("parentCode") parentCode: String?): ResponseModel<List<PopupWindowData>>

    @GET("/ctrepo/wlzyk/statistics/resourceClassify")
    fun getResourceClassify(): Observable<ResponseModel<List<HomeData>>>

    //待我审批-审核详情
    @GET("/ctrepo/wlzyk/resource/auditDetail")
    fun getAuditDetail(@Query("id") id: String): Observable<ResponseModel<ExamineDetailData>>

    //我的贡献
    @GET("/ctrepo/wlzyk/statistics/myContributions")
    fun getMyContributions(): Observable<ResponseModel<List<HomeData>>>

    //跟进记录列表
    @GET("/ctrepo/wlzyk/record/list")
    fun getRecordList(@Query("id") id: String): Observable<ResponseModel<RecordData>>

    //资源详情
    @GET("/ctrepo/wlzyk/resource/info")
    fun getResourceInfo(@Query("id") id: String): Observable<ResponseModel<ResourceInfoData>>

    @GET("/ctrepo/wlzyk/resource/mine")
    fun getMyResource(@Query("id") id: String): Observable<ResponseModel<ResourceInfoData>>

    @GET("/ctrepo/wlzyk/resource/onlineList")
    fun getOnlineList(@Query("current") current: Int, @Query("size") size: Int = 15): Observable<ResponseModel<ResponseModelPage<SearchData>>>

    //带我审批
    @GET("/ctrepo/wlzyk/resource/auditList")
    fun getAuditList(@Query("isCustomer") isCustomer: Boolean, @Query("approvalStatus") approvalStatus: Int, @Query("current") current: Int, @Query("size") size: Int = 15): Observable<ResponseModel<ResponseModelPage<ExamineData>>>

    /**
     * The POST calls send the given RequestBody as is, so the caller sets its content type and
     * encoding.
     */
    @POST("/ctrepo/wlzyk/resource/save")
    fun saveResource(@Body body: RequestBody): Observable<ResponseModel<Any>>

    @POST("/ctrepo//wlzyk/project/save")
    fun saveProject(@Body body: RequestBody): Observable<ResponseModel<Any>>

    @POST("/ctrepo/wlzyk/resource/apply")
    fun applyResource(@Body body: RequestBody): Observable<ResponseModel<Any>>

    //跟进记录保存
    @POST("/ctrepo/wlzyk/record/save")
    fun saveRecord(@Body body: RequestBody): Observable<ResponseModel<Any>>

    //审核
    @GET("/ctrepo/wlzyk/resource/audit")
    fun auditResource(@Query("approvalStatus") approvalStatus: Int, @Query("id") id: String, @Query("auditJob") auditJob: String): Observable<ResponseModel<Any>>
}
