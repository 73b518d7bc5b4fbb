/*
 * Declares the HTTP endpoints that the project-tracker screens call, with every payload wrapped in
 * ResponseModel. Many endpoints come in pairs. One form posts a caller-built RequestBody to a
 * fixed relative path. The other posts to a caller-supplied @Url and sends its arguments as query
 * parameters with no body. Suspend methods must be called from a coroutine. Observable methods
 * need an RxJava 2 call adapter registered on the Retrofit instance, and they send nothing until
 * subscribed. No state is held here: Retrofit generates the implementation, so each call is
 * independent of the others.
 */
package com.brireno.moduleprojecttracker.net

import com.brireno.modulebase.net.ResponseModel
import com.brireno.moduleprojecttracker.net.data.AmountRankBean
import com.brireno.moduleprojecttracker.net.data.ComplexTaskBean
import com.brireno.moduleprojecttracker.net.data.CostChannelBean
import com.brireno.moduleprojecttracker.net.data.CostNewOutlays
import com.brireno.moduleprojecttracker.net.data.CostStatisticBean
import com.brireno.moduleprojecttracker.net.data.MilestonePlanBean
import com.brireno.moduleprojecttracker.net.data.NodeMonitoringBean
import com.brireno.moduleprojecttracker.net.data.ProStatusBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean
import com.brireno.moduleprojecttracker.net.data.ProjectDetailBean
import com.brireno.moduleprojecttracker.net.data.ProjectGroupBean
import com.brireno.moduleprojecttracker.net.data.ProjectPlanBean
import com.brireno.moduleprojecttracker.net.data.ProjectProgressBean
import com.brireno.moduleprojecttracker.net.data.ProjectRiskPlanBean
import com.brireno.moduleprojecttracker.net.data.ProjectSectionInfoBean
import com.brireno.moduleprojecttracker.net.data.RankBean
import com.brireno.moduleprojecttracker.net.data.RiskChannelRatioBean
import com.brireno.moduleprojecttracker.net.data.RiskControlStatisticBean
import com.brireno.moduleprojecttracker.net.data.RiskCustomerBean
import com.brireno.moduleprojecttracker.net.data.SignNotesBean
import com.brireno.moduleprojecttracker.net.data.SignStatisticBean
import com.brireno.moduleprojecttracker.net.data.SignTrendBean
import com.brireno.moduleprojecttracker.net.data.StockRateBean
import com.brireno.moduleprojecttracker.net.data.SuccessRuleBean
import com.brireno.moduleprojecttracker.net.data.SupplyTaskBean
import com.brireno.moduleprojecttracker.net.data.TeamInfoBean
import com.brireno.moduleprojecttracker.net.data.TeamInfoBeanOld
import com.brireno.moduleprojecttracker.net.data.TradeAverageBean
import com.brireno.moduleprojecttracker.net.data.TradeDistributionBean

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

import okhttp3.RequestBody

/**
 * Retrofit service for the tracker screens. Paths without a leading slash resolve against the base
 * URL of the Retrofit instance that builds it. Suspend methods return the parsed body directly and
 * throw on a non-2xx response. Observable methods deliver the same failure as an error signal
 * instead.
 */
interface TrackerInterfaces {

    @POST("proView/proList")
    suspend fun proList(@Body body: RequestBody): ResponseModel<MutableList<ProjectBean>>

    @POST("v2/proView/proList")
    suspend fun proList(): ResponseModel<MutableList<ProjectBean>>

    /***
     * 项目查询-项目进度
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("proview/proStatus")
    suspend fun proStatus(
        @Body body: RequestBody
    ): ResponseModel<MutableList<ProStatusBean>>

    /***
     * 项目查询-获取阶段列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("proView/proStageList")
    fun proStageList(
        @Body body: RequestBody
    ): Observable<ResponseModel<List<ProjectDetailBean>>>

    /***
     * 项目查询-针对事业部用户，用于获取地产公司和项目名下的事业部
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/group")
    suspend fun projectGroup(
        @Body body: RequestBody
    ): ResponseModel<MutableList<ProjectGroupBean>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun projectGroup(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<ProjectGroupBean>>

    /***
     * 项目信息
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/proInfo")
    suspend fun proInfo(
        @Body body: RequestBody
    ): ResponseModel<MutableList<ProjectSectionInfoBean>>

    /**
     * Parses the same ProjectSectionInfoBean list as the body variant above. Callers can switch
     * between the two forms without changing how they read the result.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun proInfo(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<ProjectSectionInfoBean>>

    /***
     * 节点监控
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/proNodeMonitoring")
    suspend fun proNodeMonitoring(
        @Body body: RequestBody
    ): ResponseModel<MutableList<NodeMonitoringBean>>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun proNodeMonitoring(
        @Url url: String,
        @Query("proStageCode") proStageCode: String,
        @Query("groupCode") groupCode: String?
    ): ResponseModel<MutableList<NodeMonitoringBean>>

    /***
     * 项目弹窗-项目列表
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/projectInfo")
    suspend fun projectInfo(
        @Body body: RequestBody
    ): ResponseModel<MutableList<ProjectSectionInfoBean>>

    /**
     * Returns the same ProjectSectionInfoBean list type as proInfo, so results from either
     * endpoint can go through the same handling.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun projectInfo(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<ProjectSectionInfoBean>>


    /**
     * Body-based progress query. This interface imposes no schema on the RequestBody, so the JSON
     * fields are whatever the caller serialised.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/projectProgress")
    suspend fun projectProgress(
        @Body body: RequestBody
    ): ResponseModel<MutableList<ProjectProgressBean>>

    /**
     * Query-string form of projectProgress. Only the stage code is sent, and the list element type
     * matches the body variant.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun projectProgress(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<ProjectProgressBean>>

    /***
     * 项目弹窗-项目进展-项目计划
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/projectPlan")
    suspend fun projectPlan(
        @Body body: RequestBody
    ): ResponseModel<MutableList<ProjectPlanBean>>


    /**
     * All four arguments are non-null, so each always appears in the query string, in declaration
     * order, for example ?proStageCode=P&groupCode=G&startDate=S&endDate=E.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun projectPlan(
        @Url url: String
        , @Query("proStageCode") proStageCode: String
        , @Query("groupCode") groupCode: String
        , @Query("startDate") startDate: String
        , @Query("endDate") endDate: String
    ): ResponseModel<MutableList<ProjectPlanBean>>

    /***
     * 项目弹窗-项目进展-关键任务完成率 复合任务
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/taskComplish/payback")
    suspend fun complexTask(
        @Body body: RequestBody
    ): ResponseModel<MutableList<ComplexTaskBean>>

    /**
     * Unlike the body variant, this form parses the data as a single ComplexTaskBean instead of a
     * list. Callers must handle the two result shapes separately.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun complexTask(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<ComplexTaskBean>

    /***
     *项目弹窗-项目进展-接货任务
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/taskComplish/supply")
    suspend fun supplyTask(
        @Body body: RequestBody
    ): ResponseModel<MutableList<SupplyTaskBean>>


    /**
     * Query-string form of supplyTask. It parses the same SupplyTaskBean list as the body variant,
     * keyed only by proStageCode.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun supplyTask(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<SupplyTaskBean>>

    /***
     * 项目弹窗-项目进展-销售任务
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/taskComplish/sale")
    suspend fun saleTask(
        @Body body: RequestBody
    ): ResponseModel<MutableList<SupplyTaskBean>>

    /**
     * Sale tasks reuse SupplyTaskBean in both variants, so sale and supply results share one model
     * type and can share rendering code.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun saleTask(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<SupplyTaskBean>>

    /***
     * 项目监控-重点项目-关注度 事业部 集团
     */
    @POST("proView/attentionRank")
    fun attentionRank(
        @Body body: RequestBody
    ): Observable<ResponseModel<List<AmountRankBean>>>

    /***
     * 项目监控-重点项目-新增项目 事业部 集团
     */
    @POST("proView/purchaseRateRank")
    fun purchaseRateRank(): Observable<ResponseModel<List<AmountRankBean>>>

    /**
     * GET to a caller-supplied URL with no parameters, returning a ResponseModel that wraps a
     * String. As a cold Observable, it performs the request once for each subscription.
     */
    @GET
    fun openJoinApp(
        @Url url: String
    ): Observable<ResponseModel<String>>

    /***
     * 项目监控-重点项目-去化率
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("proView/stockRate")
    fun stockRate(
        @Body body: RequestBody
    ): Observable<ResponseModel<List<StockRateBean>>>

    /***
     * 项目监控-重点项目-金额
     */
    @POST("proView/signAmountRank")
    fun signAmountRank(
        @Body body: RequestBody
    ): Observable<ResponseModel<List<AmountRankBean>>>


    /***
     * 项目监控-主题页
     */
    @POST("app_rpt/reporttop")
    suspend fun getHomeRank(
        @Body body: RequestBody
    ): ResponseModel<MutableList<RankBean>>


    /***
     * 项目弹窗-项目进展-里程碑计划
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/milestonePlan")
    suspend fun milestonePlan(
        @Body body: RequestBody
    ): ResponseModel<MutableList<MilestonePlanBean>>

    /**
     * groupCode is nullable as in proNodeMonitoring. A null value drops the parameter, leaving
     * only proStageCode in the query string.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun milestonePlan(
        @Url url: String,
        @Query("proStageCode") proStageCode: String,
        @Query("groupCode") groupCode: String?
    ): ResponseModel<MutableList<MilestonePlanBean>>

    /**
     * Body-based success-rule query. It shares the JSON headers used by the other v2 proView
     * endpoints.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/successRule")
    suspend fun successRule(
        @Body body: RequestBody
    ): ResponseModel<MutableList<SuccessRuleBean>>


    /**
     * Query-string form of successRule. It returns the same SuccessRuleBean list as the body
     * variant.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun successRule(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<SuccessRuleBean>>

    /***
     * 项目弹窗-重点单机关注-计划
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/planRisk")
    suspend fun planRisk(
        @Body body: RequestBody
    ): ResponseModel<MutableList<ProjectRiskPlanBean>>


    /**
     * This form parses a ProjectPlanBean list, while the body variant parses ProjectRiskPlanBean.
     * The two planRisk overloads deliver different model types to callers.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun planRisk(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<ProjectPlanBean>>

    /***
     * 项目弹窗-重点单机关注-团队
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("v2/proView/proInfo/teamInfo")
    suspend fun teamInfo(
        @Body body: RequestBody
    ): ResponseModel<MutableList<TeamInfoBean>>


    /**
     * This form parses TeamInfoBeanOld, while the body variant parses TeamInfoBean. Callers must
     * pick the model that matches the overload they used.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST
    suspend fun teamInfo(
        @Url url: String,
        @Query("proStageCode") proStageCode: String
    ): ResponseModel<MutableList<TeamInfoBeanOld>>

    /**
     * 天际签约门店风险控制统计
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/riskControl/statistic")
    suspend fun riskControlStatistics(
        @Body body: RequestBody
    ): ResponseModel<MutableList<RiskControlStatisticBean>>

    /**
     * 天际签约热度渠道占比
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/riskControl/channelRatio")
    suspend fun channelRatio(
        @Body body: RequestBody
    ): ResponseModel<MutableList<RiskChannelRatioBean>>

    /**
     * 天气签约新增风险客户
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/riskControl/newRiskCustomers")
    suspend fun newRiskCustomers(
        @Body body: RequestBody
    ): ResponseModel<MutableList<RiskCustomerBean>>

    /**
     * 天气签约成交均价统计
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/sign/tradeAverage")
    suspend fun tradeAverage(
        @Body body: RequestBody
    ): ResponseModel<MutableList<TradeAverageBean>>

    /**
     * 门店签约成交趋势统计（月）
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/sign/tradeTrend/byMonth")
    suspend fun tradeTrendByMonth(
        @Body body: RequestBody
    ): ResponseModel<MutableList<SignTrendBean>>

    /**
     * 门店签约成交趋势统计（日）
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/sign/tradeTrend/byDays")
    suspend fun tradeTrendByDays(
        @Body body: RequestBody
    ): ResponseModel<MutableList<SignTrendBean>>

    /**
     * 门店网签趋势对比统计
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/sign/newest")
    suspend fun signNewest(
        @Body body: RequestBody
    ): ResponseModel<MutableList<SignNotesBean>>

    /**
     * 门店签约成交趋势统计
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/sign/list")
    suspend fun signList(
        @Body body: RequestBody
    ): ResponseModel<MutableList<SignNotesBean>>

    /**
     * 门店签约成交分布统计
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/sign/tradeDistribution")
    suspend fun tradeDistribution(
        @Body body: RequestBody
    ): ResponseModel<MutableList<TradeDistributionBean>>

    /**
     * 门店签约成交统计
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/sign/statistic")
    suspend fun signStatistic(
        @Body body: RequestBody
    ): ResponseModel<MutableList<SignStatisticBean>>


    /**
     * 经营成本线上渠道费用占比
     *
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/cost/channels")
    suspend fun costChannels(
        @Body body: RequestBody
    ): ResponseModel<MutableList<CostChannelBean>>

    /**
     * Posts the caller's body to the cost outlays path. It parses a list of CostNewOutlays, which
     * is named without the Bean suffix used elsewhere.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/cost/newOutlays")
    suspend fun costNewOutlays(
        @Body body: RequestBody
    ): ResponseModel<MutableList<CostNewOutlays>>

    /**
     * Posts the caller's body to the cost statistic path and parses a CostStatisticBean list. Like
     * every suspend method here, it returns only after the full response has been converted.
     */
    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("qjjk/project/cost/statistic")
    suspend fun costStatistic(
        @Body body: RequestBody
    ): ResponseModel<MutableList<CostStatisticBean>>
}
