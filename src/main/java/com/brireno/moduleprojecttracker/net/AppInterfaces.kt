/*
 * Retrofit declarations for six GET endpoints with relative paths, resolved against the Retrofit
 * base URL. The two Observable methods need an RxJava 2 call adapter and send nothing until
 * subscribed. The four suspend methods return the decoded body or throw on a failed response.
 */
package com.brireno.moduleprojecttracker.net

import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.moduleprojecttracker.net.data.CostNewOutlays
import com.brireno.moduleprojecttracker.net.data.RiskCustomerBean
import com.brireno.moduleprojecttracker.net.data.TeamInfoBeanOld
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface AppInterfaces {
    @GET("app/qjjk/cost_outlay/list")
    fun getCostOutlayList(@QueryMap options: HashMap<String, Any?>): Observable<ResponseModel<ResponseModelPage<CostNewOutlays>>>

    @GET("app/qjjk/cost_outlay/costNames")
    suspend fun getCostCategories(@Query("projCode") projCode: String): ResponseModel<List<String>>

    @GET("app/qjjk/cost_outlay/getTotalAmount")
    suspend fun getCostTotalAmount(@QueryMap options: HashMap<String, Any?>): ResponseModel<Double>

    @GET("app/qjjk/risk_customer/channels")
    suspend fun getRiskChannels(@Query("projCode") projCode: String): ResponseModel<List<String>>

    @GET("app/qjjk/risk_customer/list")
    fun getRiskCustomerList(@QueryMap options: HashMap<String, Any?>): Observable<ResponseModel<ResponseModelPage<RiskCustomerBean>>>

    @GET("project/project/team_info/list")
    suspend fun getTeamInfos(@Query("projGuid") projGuid: String): ResponseModel<List<TeamInfoBeanOld>>
}
