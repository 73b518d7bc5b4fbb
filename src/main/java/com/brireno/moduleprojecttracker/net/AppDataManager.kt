/*
 * Singleton Retrofit client for the cost-outlay, risk-customer and team-info endpoints declared in
 * AppInterfaces. Each override passes its arguments to one service proxy and returns that proxy's
 * Observable or suspend result unchanged. The proxy comes from the inherited createService and is
 * never replaced.
 */
package com.brireno.moduleprojecttracker.net

import android.annotation.SuppressLint
import android.content.Context
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.moduleprojecttracker.net.data.CostNewOutlays
import com.brireno.moduleprojecttracker.net.data.RiskCustomerBean
import com.brireno.moduleprojecttracker.net.data.TeamInfoBeanOld
import io.reactivex.Observable

class AppDataManager(context: Context) : RetrofitRequestImpl(context), AppInterfaces {

    /**
     * Kotlin's lazy runs in synchronized mode by default, so createService runs once, on the first
     * endpoint call rather than in the constructor, even if threads race.
     */
    private val mRemoteApi by lazy {
        createService(AppInterfaces::class.java)
    }

    companion object{

        @SuppressLint("StaticFieldLeak")
        @Volatile
        var instance: AppDataManager? = null

        /**
         * Double-checked locking keeps only the first caller's application context and ignores
         * later contexts, so the static field never holds an Activity.
         */
        fun getInstance(context: Context) : AppDataManager{
            return instance ?: synchronized(this){
                instance ?: AppDataManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    override fun getCostOutlayList(options: HashMap<String, Any?>): Observable<ResponseModel<ResponseModelPage<CostNewOutlays>>> {

        return mRemoteApi.getCostOutlayList(options)
    }

    override suspend fun getCostCategories(projCode: String): ResponseModel<List<String>> {
        return mRemoteApi.getCostCategories(projCode)
    }


    override suspend fun getCostTotalAmount(options: HashMap<String, Any?>): ResponseModel<Double> {
        return mRemoteApi.getCostTotalAmount(options)
    }

    override suspend fun getRiskChannels(projCode: String): ResponseModel<List<String>> {
        return mRemoteApi.getRiskChannels(projCode)
    }

    override fun getRiskCustomerList(options: HashMap<String, Any?>): Observable<ResponseModel<ResponseModelPage<RiskCustomerBean>>> {
        return mRemoteApi.getRiskCustomerList(options)
    }

    override suspend fun getTeamInfos(projGuid: String): ResponseModel<List<TeamInfoBeanOld>> {
        return mRemoteApi.getTeamInfos(projGuid)
    }

    /**
     * A null URL from BuildConfigHelper becomes an empty string.
     */
    override fun getUrl(): String {
        return BuildConfigHelper.getUrl() ?: ""
    }
}
