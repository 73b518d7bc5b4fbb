/*
 * Provides one process-wide TravelApi backed by Retrofit. The class implements the interface by
 * forwarding every call to a service that RetrofitRequestImpl's createService builds on first use.
 * The companion holds the shared instance, created lazily with double-checked locking from the
 * application context, so callers should use getOrCreate or its two aliases rather than the
 * constructor. getUrl overrides a base-class hook with the address from BuildConfigHelper.
 */
package com.brireno.moduletravel.net

import android.content.Context
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper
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

class TravelDataManager(context: Context) : RetrofitRequestImpl(context), TravelApi{
    companion object{
        /**
         * Volatile, so a thread that sees a non-null reference outside the lock also sees the
         * fully constructed object.
         */
        @Volatile
        private var  instance : TravelDataManager? = null

        /**
         * Returns the current instance or null; it never creates one.
         */
        fun getInstance(): TravelDataManager? {
            return instance
        }

        fun getInstance(context: Context) = getOrCreate(context)

        fun instance(context: Context) = getOrCreate(context)

        /**
         * Replaces or clears the shared instance; after null is passed, the next getOrCreate
         * builds a new one.
         */
        fun setInstance(instance: TravelDataManager?) {
            TravelDataManager.instance = instance
        }

        /**
         * The unlocked read skips the monitor once an instance exists. The second read, inside
         * synchronized on the companion, stops two threads that both saw null from each building a
         * manager.
         */
        fun getOrCreate(context: Context): TravelDataManager {
            var instance = getInstance()
            if (instance == null){
                synchronized(this) {
                    instance = getInstance()
                    if (instance == null){
                        // Keeps only the application context, so passing an Activity does not tie
                        // the singleton to that Activity's lifetime.
                        val applicationContext = context.applicationContext
                        instance = TravelDataManager(applicationContext)
                        setInstance(instance)
                    }
                }
            }
            // Non-null here: either the first read found an instance, or the locked block read or
            // created one.
            return instance!!
        }
    }
    /**
     * lazy uses synchronized initialization by default, so createService runs once, on the first
     * forwarded call rather than at construction.
     */
    private val service by lazy { createService(TravelApi::class.java) }

    /**
     * Overrides may not restate default values; size still defaults to 15 from TravelApi when
     * callers omit it.
     */
    override fun searchResources(
        key: String,
        subdivideCode: String?,
        current: Int,
        size: Int
    ): Observable<ResponseModel<ResponseModelPage<SearchData>>> {
        return service.searchResources(key, subdivideCode, current, size)
    }

    override fun getResourceClassify(): Observable<ResponseModel<List<HomeData>>> {
        return service.getResourceClassify()
    }

    override fun getAuditDetail(id: String): Observable<ResponseModel<ExamineDetailData>> {
        return service.getAuditDetail(id)
    }

    override fun getMyContributions(): Observable<ResponseModel<List<HomeData>>> {
        return service.getMyContributions()
    }

    override fun getRecordList(id: String): Observable<ResponseModel<RecordData>> {
        return service.getRecordList(id)
    }

    override fun getResourceInfo(id: String): Observable<ResponseModel<ResourceInfoData>> {
        return service.getResourceInfo(id)
    }

    override fun getMyResource(id: String): Observable<ResponseModel<ResourceInfoData>> {
        return service.getMyResource(id)
    }

    override fun getOnlineList(
        current: Int,
        size: Int
    ): Observable<ResponseModel<ResponseModelPage<SearchData>>> {
        return service.getOnlineList(current, size)
    }

    override fun getAuditList(
        isCustomer: Boolean,
        approvalStatus: Int,
        current: Int,
        size: Int
    ): Observable<ResponseModel<ResponseModelPage<ExamineData>>> {
        return service.getAuditList(isCustomer, approvalStatus, current, size)
    }

    override fun auditResource(
        approvalStatus: Int,
        id: String,
        auditJob: String
    ): Observable<ResponseModel<Any>> {
        return service.auditResource(approvalStatus, id, auditJob)
    }

    override fun saveResource(body: RequestBody): Observable<ResponseModel<Any>> {
        return service.saveResource(body)
    }

    override fun applyResource(body: RequestBody): Observable<ResponseModel<Any>> {
        return service.applyResource(body)
    }

    override fun saveRecord(body: RequestBody): Observable<ResponseModel<Any>> {
        return service.saveRecord(body)
    }

    override fun saveProject(body: RequestBody): Observable<ResponseModel<Any>> {
        return service.saveProject(body)
    }

    override fun getProjectList(): Observable<ResponseModel<MutableList<ManagerData>>> {
        return service.getProjectList()
    }

    override fun getBrowsingList(
        current: Int,
        size: Int
    ): Observable<ResponseModel<ResponseModelPage<SearchData>>> {
        return service.getBrowsingList(current, size)
    }

    override fun getDictChildList(parentCode: String): Observable<ResponseModel<MutableList<PopupWindowData>?>> {
        return service.getDictChildList(parentCode)
    }

    override suspend fun getDictChildListSuspend(parentCode: String?): ResponseModel<List<PopupWindowData>> {
        return service.getDictChildListSuspend(parentCode)
    }

    /**
     * Returns an empty string when BuildConfigHelper gives null.
     */
    override fun getUrl(): String {
        return BuildConfigHelper.getUrl()?:""
    }
}
