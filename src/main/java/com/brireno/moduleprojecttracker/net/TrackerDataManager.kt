/*
 * Singleton gateway to the tracker endpoints of TrackerInterfaces, plus a helper that wraps JSON
 * text as a request body. Almost every method passes its arguments to mRemoteApi and returns the
 * result untouched, so whether a call is an Observable or a suspend call, and whether it yields a
 * list or one bean, comes from the interface. The proxy is built in the constructor without a
 * token and rebuilt by reset with one. Each method reads mRemoteApi at call time, so calls made
 * after reset use the new proxy. Many endpoints have both a RequestBody form and a
 * projGuid/projCode form, and the two forms can return different bean types.
 */
package com.brireno.moduleprojecttracker.net

import android.annotation.SuppressLint
import android.content.Context
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper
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
import okhttp3.MediaType
import okhttp3.RequestBody

class TrackerDataManager(context: Context) : RetrofitRequestImpl(context), TrackerInterfaces {

    /**
     * Set only by reset. It is null until the first reset and then holds the most recent token.
     */
    var token: String? = null
    /**
     * This is a var so reset can swap in a proxy built with a token.
     */
    private var mRemoteApi = createService(TrackerInterfaces::class.java)

    companion object{
        // Used to build the bodies for the RequestBody overloads below. For example,
        // getRequestBody("{\"projCode\":\"P1\"}") gives a body holding that exact text with
        // content type application/json;charset=UTF-8. The JSON is not checked here.
        fun getRequestBody(json: String): RequestBody {
            return RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                json
            )
        }

        @SuppressLint("StaticFieldLeak")
        @Volatile
        var instance: TrackerDataManager? = null

        // The volatile read skips the lock once an instance exists, and the second check inside
        // the lock stops two threads from each building one. A first call with Activity A and a
        // later call with Activity B both return the instance built from A's application context.
        fun getInstance(context: Context): TrackerDataManager {
            return instance ?: synchronized(this) {
                instance ?: TrackerDataManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * After this, every method below goes through a proxy built with the token. Observables
     * returned before the call were created by the old proxy and keep using it.
     */
    fun reset(token: String) {
        this.token = token
        mRemoteApi = createService(TrackerInterfaces::class.java, token)
    }

    override fun getUrl() = BuildConfigHelper.getUrl() ?: ""

    /**
     * Unlike the suspend calls, the rank calls return Observables typed with a read-only List. As
     * with other Retrofit Observables, nothing is sent until the caller subscribes.
     */
    override fun attentionRank(body: RequestBody): Observable<ResponseModel<List<AmountRankBean>>> {
        return mRemoteApi.attentionRank(body)
    }

    /**
     * This is the only rank call without a request body.
     */
    override fun purchaseRateRank(): Observable<ResponseModel<List<AmountRankBean>>> {
        return mRemoteApi.purchaseRateRank()
    }

    override fun signAmountRank(body: RequestBody): Observable<ResponseModel<List<AmountRankBean>>> {
        return mRemoteApi.signAmountRank(body)
    }

    override fun stockRate(body: RequestBody): Observable<ResponseModel<List<StockRateBean>>> {
        return mRemoteApi.stockRate(body)
    }

    override suspend fun getHomeRank(body: RequestBody): ResponseModel<MutableList<RankBean>> {
        return mRemoteApi.getHomeRank(body)
    }

    override suspend fun milestonePlan(body: RequestBody): ResponseModel<MutableList<MilestonePlanBean>> {
        return mRemoteApi.milestonePlan(body)
    }

    /**
     * The status may be null and is passed on unchanged, and the result type matches the body
     * overload.
     */
    override suspend fun milestonePlan(
        projGuid: String,
        projCode: String,
        status: String?,
    ): ResponseModel<MutableList<MilestonePlanBean>> {
        return mRemoteApi.milestonePlan(projGuid, projCode, status)
    }

    override suspend fun proNodeMonitoring(projGuid: String, projCode: String, status: String?): ResponseModel<MutableList<NodeMonitoringBean>> {
        return mRemoteApi.proNodeMonitoring(projGuid, projCode, status)
    }

    /**
     * The body form returns ProjectRiskPlanBean items, but the projGuid/projCode overload below
     * returns ProjectPlanBean items, the same type as projectPlan.
     */
    override suspend fun planRisk(body: RequestBody): ResponseModel<MutableList<ProjectRiskPlanBean>> {
        return mRemoteApi.planRisk(body)
    }
    override suspend fun planRisk(projGuid: String, projCode: String): ResponseModel<MutableList<ProjectPlanBean>> {
        return mRemoteApi.planRisk(projGuid, projCode)
    }

    override suspend fun proNodeMonitoring(body: RequestBody): ResponseModel<MutableList<NodeMonitoringBean>> {
        return mRemoteApi.proNodeMonitoring(body)
    }

    override suspend fun projectGroup(
        projGuid: String,
        projCode: String,
    ): ResponseModel<MutableList<ProjectGroupBean>> {
        return mRemoteApi.projectGroup(projGuid, projCode)
    }

    override suspend fun complexTask(body: RequestBody): ResponseModel<MutableList<ComplexTaskBean>> {
        return mRemoteApi.complexTask(body)
    }

    /**
     * This overload yields a single ComplexTaskBean, while the body form above yields a list.
     */
    override suspend fun complexTask(
        projGuid: String,
        projCode: String,
    ): ResponseModel<ComplexTaskBean> {
        return mRemoteApi.complexTask(projGuid, projCode)
    }

    /**
     * Returns the same CostNewOutlays type that AppDataManager's paged cost-outlay list uses.
     */
    override suspend fun costNewOutlays(body: RequestBody): ResponseModel<MutableList<CostNewOutlays>> {
        return mRemoteApi.costNewOutlays(body)
    }

    override suspend fun costStatistic(body: RequestBody): ResponseModel<MutableList<CostStatisticBean>> {
        return mRemoteApi.costStatistic(body)
    }

    /**
     * No suspend method here catches anything, so any exception thrown by the proxy reaches the
     * caller's coroutine.
     */
    override suspend fun newRiskCustomers(body: RequestBody): ResponseModel<MutableList<RiskCustomerBean>> {
        return mRemoteApi.newRiskCustomers(body)
    }

    override suspend fun riskControlStatistics(body: RequestBody): ResponseModel<MutableList<RiskControlStatisticBean>> {
        return mRemoteApi.riskControlStatistics(body)
    }

    override suspend fun tradeAverage(body: RequestBody): ResponseModel<MutableList<TradeAverageBean>> {
        return mRemoteApi.tradeAverage(body)
    }

    override suspend fun tradeDistribution(body: RequestBody): ResponseModel<MutableList<TradeDistributionBean>> {
        return mRemoteApi.tradeDistribution(body)
    }

    override suspend fun signNewest(body: RequestBody): ResponseModel<MutableList<SignNotesBean>> {
        return mRemoteApi.signNewest(body)
    }

    override suspend fun projectPlan(body: RequestBody): ResponseModel<MutableList<ProjectPlanBean>> {
        return mRemoteApi.projectPlan(body)
    }

    /**
     * The five strings are forwarded in the same order. Because all of them are String, swapping
     * sortColumn and sortOrder would still compile.
     */
    override suspend fun projectPlan(
        projGuid: String,
        projCode: String,
        filterType: String,
        sortColumn: String,
        sortOrder: String,
    ): ResponseModel<MutableList<ProjectPlanBean>> {
        return mRemoteApi.projectPlan(projGuid, projCode, filterType ,sortColumn, sortOrder)
    }

    override suspend fun channelRatio(body: RequestBody): ResponseModel<MutableList<RiskChannelRatioBean>> {
        return mRemoteApi.channelRatio(body)
    }

    override suspend fun teamInfo(body: RequestBody): ResponseModel<MutableList<TeamInfoBean>> {
        return mRemoteApi.teamInfo(body)
    }

    /**
     * The projGuid/projCode form yields TeamInfoBeanOld, while the body form above yields
     * TeamInfoBean.
     */
    override suspend fun teamInfo(projGuid: String, projCode: String): ResponseModel<MutableList<TeamInfoBeanOld>> {
        return mRemoteApi.teamInfo(projGuid, projCode)
    }

    override suspend fun supplyTask(body: RequestBody): ResponseModel<MutableList<SupplyTaskBean>> {
        return mRemoteApi.supplyTask(body)
    }

    /**
     * The sale-task results use SupplyTaskBean, the same type as supplyTask.
     */
    override suspend fun saleTask(body: RequestBody): ResponseModel<MutableList<SupplyTaskBean>> {
        return mRemoteApi.saleTask(body)
    }

    override suspend fun saleTask(
        projGuid: String,
        projCode: String,
    ): ResponseModel<MutableList<SupplyTaskBean>> {
        return mRemoteApi.saleTask(projGuid, projCode)
    }

    override suspend fun projectInfo(body: RequestBody): ResponseModel<MutableList<ProjectSectionInfoBean>> {
        return mRemoteApi.projectInfo(body)
    }

    override suspend fun projectInfo(
        projGuid: String,
        projCode: String,
    ): ResponseModel<MutableList<ProjectSectionInfoBean>> {
        return mRemoteApi.projectInfo(projGuid, projCode)
    }

    override suspend fun projectGroup(body: RequestBody): ResponseModel<MutableList<ProjectGroupBean>> {
        return mRemoteApi.projectGroup(body)
    }

    override suspend fun successRule(body: RequestBody): ResponseModel<MutableList<SuccessRuleBean>> {
        return mRemoteApi.successRule(body)
    }

    override suspend fun successRule(
        projGuid: String,
        projCode: String,
    ): ResponseModel<MutableList<SuccessRuleBean>> {
        return mRemoteApi.successRule(projGuid, projCode)
    }

    override suspend fun projectProgress(body: RequestBody): ResponseModel<MutableList<ProjectProgressBean>> {
        return mRemoteApi.projectProgress(body)
    }

    /**
     * The daily and monthly trend calls both return SignTrendBean lists, so callers tell them
     * apart only by which method they called.
     */
    override suspend fun tradeTrendByDays(body: RequestBody): ResponseModel<MutableList<SignTrendBean>> {
        return mRemoteApi.tradeTrendByDays(body)
    }

    override suspend fun tradeTrendByMonth(body: RequestBody): ResponseModel<MutableList<SignTrendBean>> {
        return mRemoteApi.tradeTrendByMonth(body)
    }

    override suspend fun costChannels(body: RequestBody): ResponseModel<MutableList<CostChannelBean>> {
        return mRemoteApi.costChannels(body)
    }

    override suspend fun supplyTask(
        projGuid: String,
        projCode: String,
    ): ResponseModel<MutableList<SupplyTaskBean>> {
        return mRemoteApi.supplyTask(projGuid, projCode)
    }

    /**
     * Returns the same SignNotesBean type as signNewest.
     */
    override suspend fun signList(body: RequestBody): ResponseModel<MutableList<SignNotesBean>> {
        return mRemoteApi.signList(body)
    }

    override suspend fun signStatistic(body: RequestBody): ResponseModel<MutableList<SignStatisticBean>> {
        return mRemoteApi.signStatistic(body)
    }

    /**
     * The return type is inferred from the proxy's no-argument proList, while the body overload
     * below states ResponseModel<MutableList<ProjectBean>>.
     */
    override suspend fun proList() = mRemoteApi.proList()

    override suspend fun proList(body: RequestBody): ResponseModel<MutableList<ProjectBean>> {
        return mRemoteApi.proList(body)
    }

    override suspend fun projectProgress(
        projGuid: String,
        projCode: String,
    ): ResponseModel<MutableList<ProjectProgressBean>> {
        return mRemoteApi.projectProgress(projGuid, projCode)
    }

    /**
     * The url is passed whole to the proxy, and the return type is whatever TrackerInterfaces
     * declares.
     */
    override fun openJoinApp(url: String) = mRemoteApi.openJoinApp(url)

    /**
     * This call is not suspend and returns the Observable wrapper, like the rank calls.
     */
    override fun proStageList(body: RequestBody): Observable<ResponseModel<List<ProjectDetailBean>>> {
        return mRemoteApi.proStageList(body)
    }

    override suspend fun proStatus(body: RequestBody): ResponseModel<MutableList<ProStatusBean>> {
        return mRemoteApi.proStatus(body)
    }

    /**
     * proInfo and projectInfo both return ProjectSectionInfoBean lists in both their body and
     * projGuid/projCode forms.
     */
    override suspend fun proInfo(body: RequestBody): ResponseModel<MutableList<ProjectSectionInfoBean>> {
        return mRemoteApi.proInfo(body)
    }

    override suspend fun proInfo(
        projGuid: String,
        projCode: String,
    ): ResponseModel<MutableList<ProjectSectionInfoBean>> {
        return mRemoteApi.proInfo(projGuid, projCode)
    }
}
