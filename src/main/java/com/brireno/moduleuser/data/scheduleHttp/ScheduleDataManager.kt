/*
 * Bundles the schedule HTTP calls into one object that callers use as a ScheduleService. Each
 * override passes its arguments unchanged to a Retrofit service that the base class's
 * createService builds on first use and then reuses. getUrl gives the base class the server
 * address. The companion keeps a single process-wide instance, built from the application context
 * under double-checked locking.
 */
package com.brireno.moduleuser.data.scheduleHttp

import android.content.Context
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.moduleuser.data.bean.schedule.AuthorityData
import com.brireno.moduleuser.data.bean.schedule.ConflictData
import com.brireno.moduleuser.data.bean.schedule.NewScheduleDetailData
import io.reactivex.Observable
import okhttp3.RequestBody

class ScheduleDataManager(context: Context) : RetrofitRequestImpl(context),
    ScheduleService {



    /**
     * The delegated private property gets a generated getter whose JVM name would be getService,
     * clashing with the explicit private getService() below, so the getter is renamed.
     */
    @get:JvmName("serviceLazy")
    private val service: ScheduleService by lazy {
        // Runs once, on the first call that reaches getService. Later calls reuse the same
        // generated service.
        createService(ScheduleService::class.java)
    }

    override fun fetchConflicts(body: RequestBody): Observable<ResponseModel<List<ConflictData>>> {
        return getService().fetchConflicts(body)
    }

    override fun listByUser(id: String): Observable<ResponseModel<List<CheckBean>>> {
        return getService().listByUser(id)
    }

    override fun addSchedule(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return getService().addSchedule(requestBody)
    }

    override fun editSchedule(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return getService().editSchedule(requestBody)
    }

    override fun deleteSchedule(id: String): Observable<ResponseModelUnit> {
        return getService().deleteSchedule(id)
    }

    override fun getScheduleDetail(id: String): Observable<ResponseModel<NewScheduleDetailData>> {
        return getService().getScheduleDetail(id)
    }

    override fun checkAuthority(loginId: String, userId: String): Observable<ResponseModel<AuthorityData>> {
        return getService().checkAuthority(loginId,userId)
    }

    override fun getUrl(): String {
        // When BuildConfigHelper.url is null, an empty string is returned instead of null.
        return BuildConfigHelper.url ?: ""
    }

    override fun getLeaderList(): Observable<ResponseModel<List<String>>> {
        return getService().getLeaderList()
    }

    override fun addUserToSchedule(requestBody: RequestBody): Observable<ResponseModelUnit> {
        return getService().addUserToSchedule(requestBody)
    }

    /**
     * Every override goes through here, so the first network call also triggers creation of the
     * lazy service.
     */
    private fun getService(): ScheduleService {
        return service
    }

    companion object {
        /**
         * Volatile so that an instance stored by one thread, through setInstance or
         * getInstance(context), is seen by the others without locking.
         */
        @Volatile
        private var instance: ScheduleDataManager? = null

        fun getInstance(): ScheduleDataManager? {
            return instance
        }

        /**
         * Passing null clears the cached instance, and the next getInstance(context) then builds a
         * fresh one.
         */
        fun setInstance(instance: ScheduleDataManager?) {
            ScheduleDataManager.instance = instance
        }

        /**
         * The first read skips locking when an instance exists. The second read inside the lock
         * stops two threads that both saw null from building two managers.
         */
        fun getInstance(context: Context): ScheduleDataManager {
            var instance = getInstance()

            if (instance == null) {
                synchronized(this) {
                    instance = getInstance()

                    if (instance == null) {
                        // The application context is stored rather than the caller's context, so
                        // the long-lived singleton does not hold on to an Activity.
                        val applicationContext = context.applicationContext
                        instance = ScheduleDataManager(applicationContext)
                        setInstance(instance)
                    }
                }
            }

            // Non-null on every path: either a cached instance was read or one was just created
            // and stored.
            return instance!!
        }
    }
}
