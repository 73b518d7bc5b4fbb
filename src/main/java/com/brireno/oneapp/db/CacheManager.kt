/*
 * Keeps the last home-screen data so it can be shown offline or before requests return. Each cache
 * call removes what was stored before inserting, and each query returns the stored copy. Most
 * tables live in AppDatabase, home apps in shared preferences, and hot data in DatabaseHolder's
 * database, keyed by organisation, user and resource code. getInstance builds one instance per
 * process from the application context.
 */
package com.brireno.oneapp.db

import android.content.Context
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulecommand.db.DatabaseHolder
import com.brireno.modulecommand.net.data.HomeHotData2
import com.brireno.moduleprojecttracker.net.data.RankBean
import com.brireno.moduleweb.beans.Token
import com.brireno.oneapp.net.data.AppCheckInfo
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.net.data.BannerBean
import com.brireno.oneapp.net.data.BannerResponse
import com.brireno.oneapp.net.data.LightApp
import com.brireno.oneapp.net.data.OfficialDocument
import com.brireno.oneapp.net.data.OfflineModeBean

/**
 * 首页数据缓存：首页应用、轻应用、广告、排行、热力图、令牌和公文，供无网络或接口返回前先行展示。
 * Every call touches the database, so it must run off the main thread.
 */
class CacheManager private constructor(private val context: Context) {

    /**
     * Obtained once per instance; hot data uses DatabaseHolder's database instead.
     */
    private val database: AppDatabase = AppDatabaseHolder.getDatabase(context)

    fun upHomeApps(apps: List<AppItem>) {
        // Stored as JSON text in shared preferences under KEY_HOME_APPS, and a new list overwrites
        // the old one.
        SharePreHelper.getInstance().setTextData(KEY_HOME_APPS, AppItemConverter().toJson(apps))
    }

    suspend fun queyAppsCheck(): List<AppCheckInfo> {
        return database.appCheckDao().getAll()
    }

    fun upLightApps(lightApps: List<LightApp>) {
        // Clearing first leaves exactly the given list, so apps dropped from it are not kept.
        database.lightAppDao().clearAll()
        database.lightAppDao().insertAll(lightApps)
    }

    /**
     * The home slider banners of the first cached response; empty when nothing is cached.
     */
    suspend fun getBanners(): List<BannerBean> {
        return database.bannerDao().getAll().firstOrNull()?.APP_HP_BANNER ?: emptyList()
    }

    /**
     * Keeps one response only; the launch screen reads its APP_HP_QD for the splash ad.
     */
    suspend fun upCacheBanners(response: BannerResponse) {
        // The delete finishes before the insert starts; if the insert throws, no banner response
        // stays cached.
        database.bannerDao().deleteAll()
        database.bannerDao().insert(response)
    }

    suspend fun queryHomeRank(): List<RankBean> {
        return database.rankDao().getAll()
    }

    suspend fun cacheHomeRank(ranks: List<RankBean>?) {
        // A null or empty list still clears the table, leaving no ranking cached.
        database.rankDao().deleteAll()
        if (!ranks.isNullOrEmpty()) {
            database.rankDao().insertAll(ranks)
        }
    }

    /**
     * Hot data is cached per user, organisation and resource code.
     */
    suspend fun queryHomeHotData(resourceCode: String): HomeHotData2? {
        return DatabaseHolder.provider.getDatabase(context).getHotDataDao()
            .queryHotData(AuthUtils.getCityPermissions(), UserHelper.getInstance().userId, resourceCode)
    }

    /**
     * The row is stamped with the current organisation, user and code, the same three keys
     * queryHomeHotData uses, and the earlier row for those keys is deleted first.
     */
    suspend fun cacheHomeHotData(data: HomeHotData2, resourceCode: String = data.resourceCode) {
        val dao = DatabaseHolder.provider.getDatabase(context).getHotDataDao()
        val orgId = AuthUtils.getCityPermissions()
        val userId = UserHelper.getInstance().userId
        dao.deleteHotData(orgId, userId, resourceCode)
        data.orgId = orgId
        data.userId = userId
        data.resourceCode = resourceCode
        dao.insertHotData(data)
    }

    /**
     * The offline-mode row keeps the stored permissions and takes the current user and tokens.
     */
    suspend fun cacheTokens(response: ResponseModel<Token>) {
        val dao = database.offlineModeDao()
        val data = dao.getAll()
        // Only the first stored row's permissionData is carried over; it is null when nothing is
        // cached yet.
        val permissionData = data.firstOrNull()?.permissionData
        dao.deleteAll()
        // User id and info are read from UserHelper at call time, and response.body supplies the
        // tokens.
        dao.insert(
            OfflineModeBean(
                UserHelper.getInstance().userId,
                UserHelper.getInstance().userInfo,
                response.body,
                permissionData
            )
        )
    }

    suspend fun cacheDocuments(documents: List<OfficialDocument>?) {
        // The old documents are removed even when the new list is null or empty.
        database.officialDocumentDao().deleteAll()
        if (!documents.isNullOrEmpty()) {
            database.officialDocumentDao().insertAll(documents)
        }
    }

    companion object {
        private const val KEY_HOME_APPS = "_home_apps"

        @Volatile
        private var instance: CacheManager? = null

        fun getInstance(context: Context): CacheManager {
            // The volatile read skips the lock once the instance exists, and the second check
            // inside synchronized keeps two threads from each building one.
            return instance ?: synchronized(this) {
                // The application context is kept, so the singleton holds no Activity; the
                // contexts of later calls are ignored.
                instance ?: CacheManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
