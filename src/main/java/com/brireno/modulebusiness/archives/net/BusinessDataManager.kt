/*
 * Keeps one app-wide BusinessDataManager, which builds the Retrofit service for ArchivesApi and
 * forwards every call to it. It also keeps a shared header map holding the current user's account.
 * Callers pass that map as headers. resetAccount and its aliases rewrite the map in place, so
 * later requests carry the new account through the same map object. getManager creates the
 * singleton from the application context the first time it is asked for one.
 */
package com.brireno.modulebusiness.archives.net

import android.content.Context
import com.brireno.modulebase.net.RetrofitRequestImpl
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebusiness.archives.net.data.BorrowData
import com.brireno.modulebusiness.archives.net.data.CarDetailData
import com.brireno.modulebusiness.archives.net.data.DetailData
import com.brireno.modulebusiness.archives.net.data.ResponseArchivesModelPage
import com.brireno.modulebusiness.archives.net.data.ResponseArchivesModelPage2
import com.brireno.modulebusiness.archives.net.data.ResultData
import com.brireno.modulebusiness.archives.net.data.SectListData
import com.brireno.modulebusiness.archives.net.data.search.SearchResultData
import okhttp3.RequestBody

class BusinessDataManager(context: Context) : RetrofitRequestImpl(
    context
), ArchivesApi {

    companion object {
        /**
         * Volatile makes an instance written inside the synchronized block of getManager visible
         * to threads that read it outside the lock.
         */
        @Volatile
        private var instance: BusinessDataManager? = null

        /**
         * Filled once, when the companion object is initialized, with the user code at that
         * moment. After that it changes only through resetAccount, and getCommonParams returns
         * this same mutable map.
         */
        private val commonParams = mutableMapOf<String, String>(
            "account" to UserHelper.getInstance().userCode
        )

        fun getInstance(): BusinessDataManager? {
            return instance
        }

        fun getCommonParams(): MutableMap<String, String> {
            return commonParams
        }

        fun setInstance(instance: BusinessDataManager?) {
            this.instance = instance
        }

        /**
         * Checks once without the lock, then again inside synchronized(this), so two threads
         * racing on first use create only one manager. Passing applicationContext keeps the
         * singleton from holding the caller's context. The final non-null assertion holds because
         * every path that found null assigns a new manager.
         */
        fun getManager(context: Context): BusinessDataManager {
            var instance: BusinessDataManager? = getInstance()
            if (instance == null) {
                synchronized(this) {
                    instance = getInstance()
                    if (instance == null) {
                        instance =
                            BusinessDataManager(context.applicationContext)
                        setInstance(instance)
                    }
                }
            }
            return instance!!
        }

        /**
         * Clearing before re-adding leaves the map with exactly the account key, dropping any
         * other entries callers may have put in it.
         */
        fun resetAccount() {
            getCommonParams().clear()
            getCommonParams()["account"] = UserHelper.getInstance().userCode
        }

        /**
         * Called by the log-in screens once the user's info is stored, so archive requests carry
         * the new account.
         */
        fun initialize() = resetAccount()

        /**
         * reset, onUserChanged and onUserInfoUpdated behave exactly like initialize. Each one only
         * refreshes the account entry.
         */
        fun reset() = resetAccount()

        fun onUserChanged() = resetAccount()

        fun onUserInfoUpdated() = resetAccount()
    }

    /**
     * Uses the system property named by BuildConfigHelper.URL_SETTING when it is set. Otherwise it
     * falls back to the fixed default address.
     */
    override fun getUrl(): String {
        return System.getProperty(BuildConfigHelper.URL_SETTING) ?: "http://archive-server.example:8090/"
    }

    /**
     * Created on the first API call and then reused for the manager's lifetime, so every endpoint
     * shares one generated service.
     */
    private val service by lazy {
        createService(ArchivesApi::class.java)
    }

    override suspend fun getTokenByUserAccount(account: String): ResultData {
        return service.getTokenByUserAccount(account)
    }

    override suspend fun deleteBorrowCar(
        map: Map<String, String>,
        data: RequestBody
    ): ResultData {
        return service.deleteBorrowCar(map, data)
    }

    override suspend fun deleteDetailBorrowCar(
        map: Map<String, String>,
        archiveId: String
    ): ResultData {
        return service.deleteDetailBorrowCar(map, archiveId)
    }

    override suspend fun searchArchData(
        map: Map<String, String>,
        data: RequestBody
    ): ResponseArchivesModelPage<SearchResultData> {
        return service.searchArchData(
            map,
            data
        )
    }

    override suspend fun getSearchDataDetail(
        map: Map<String, String>,
        archTableName: String,
        archiveId: String
    ): DetailData {
        return service.getSearchDataDetail(
            map,
            archTableName,
            archiveId
        )
    }

    override suspend fun createBorrowCar(
        map: Map<String, String>,
        data: RequestBody
    ): ResultData {
        return service.createBorrowCar(
            map,
            data
        )
    }

    override suspend fun createReNewBorrowing(
        map: Map<String, String>,
        data: RequestBody
    ): ResultData {
        return service.createReNewBorrowing(
            map,
            data
        )
    }

    /**
     * Like every override here, this one forwards its arguments unchanged. The defaults for
     * maxCount (15) and archiveName (null) come from the interface declaration.
     */
    override suspend fun getBorrowCarList(
        map: Map<String, String>,
        skinCount: Int,
        maxCount: Int,
        archiveName: String?
    ): ResponseArchivesModelPage2<CarDetailData> {
        return service.getBorrowCarList(
            map,
            skinCount,
            maxCount,
            archiveName
        )
    }

    override suspend fun getSectList(map: Map<String, String>): List<SectListData> {
        return service.getSectList(map)
    }

    override suspend fun createBorrowing(
        map: Map<String, String>,
        data: RequestBody
    ): ResultData {
        return service.createBorrowing(map, data)
    }

    override suspend fun getBorrowInfoList(
        map: Map<String, String>,
        skinCount: Int,
        maxCount: Int,
        archiveName: String?
    ): ResponseArchivesModelPage2<BorrowData> {
        return service.getBorrowInfoList(
            map,
            skinCount,
            maxCount,
            archiveName
        )
    }

}
