/*
 * Drives the home screen: it loads apps, banners, ranking, business summary, official documents,
 * message summaries and to-do counts, and pushes each result to the HomeView. Most loaders follow
 * the same pattern. They read a CacheManager copy on IO and show it on Main, fetch from the
 * network, show the fresh result, then write it back to the cache on IO. A response counts as
 * successful only when its code is "0000". loadProfile stores the LTPA token under "_LtpaToken",
 * and loadPublishedNotices needs that value before it can request documents. Push registration and
 * message-read calls use Rx observables rather than coroutines.
 */
package com.brireno.oneapp.ui.v2.home

import android.content.Context
import android.text.TextUtils
import app.user.enums.MessageType
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.auth.ResourceEnum
import com.brireno.modulebase.base.mvp.BasePresenter
import com.brireno.modulebase.push.PushPlatform
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.down.DownLoadUtils
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.HomeHotData2
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleweb.beans.Token
import com.brireno.moduleweb.ui.TokensUtils
import com.brireno.oneapp.db.CacheManager
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.AppCheckInfo
import com.brireno.oneapp.net.data.AppGroupItem
import com.brireno.oneapp.net.data.AppInfo
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.net.data.LightApp
import com.brireno.oneapp.net.data.OfficialDocument
import com.brireno.oneapp.ui.app.LightAppManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * Presenter bound to one HomeView; mContext and addDisposable come from BasePresenter, and every
 * suspend loader here is meant to be called from a coroutine owned by the screen.
 */
class HomePresenter(context: Context, internal val view: HomeView) : BasePresenter<HomeView>(context, view) {

    /**
     * Builds the home grid from the server's app resource and the cached check records, returning
     * the chosen apps followed by a trailing "更多" tile. The list is never empty, because that tile
     * is always added.
     */
    internal fun composeHomeApps(
        resource: AppInfo?,
        infoList: List<AppCheckInfo>?
    ): MutableList<AppItem> {
        //是否签到
        val userId = UserHelper.getInstance().userId
        // Collects the ids of apps whose check record includes the current user; these drive both
        // each item's check flag and the new-app test below.
        val checkList = arrayListOf<String>()
        infoList?.forEach {
            if (it.peopleIds.contains(userId)) {
                checkList.add(it.appId)
            }
        }
        val own = resource?.own
        val all = resource?.all
        val homeApps = arrayListOf<AppItem>()
        //我的-置顶
        if (own.isNullOrEmpty()) {
            all?.forEach { app ->
                val list = app.list?.filter { it.ifTop == 1 }?.filter {
                    // A null ifDisplay counts as visible; only an explicit 0 hides the app.
                    it.ifDisplay == null || it.ifDisplay != 0
                }
                if (!list.isNullOrEmpty()) {
                    if (list.size >= 9) {
                        homeApps.addAll(list.subList(0, 9))
                    } else {
                        homeApps.addAll(list)
                    }
                }
            }
        } else {
            own.forEach {
                // The size check runs before the visibility filter, so hidden apps never take a
                // slot. Once nine are added, the rest of own is still iterated but nothing more is
                // added.
                if (homeApps.size < 9) {
                    if (it.ifDisplay == null || it.ifDisplay != 0) {
                        homeApps.add(it)
                    }
                }
            }
        }
        //所有的应用
        val appItems = arrayListOf<AppItem>().apply {
            own?.let { addAll(it) }
            all?.forEach { appGroupItem ->
                appGroupItem.list?.let { addAll(it) }
            }
        }
        //剔除我的里的应用
        appItems.removeAll(homeApps)
        //其余应用中是否有未签到的新应用
        var anyNew = false
        appItems.forEach {
            // This test needs ifDisplay to equal 1 exactly, unlike the grid filter above, where
            // null also counts as visible.
            if (it.ifDisplay == 1 && !checkList.contains(it.id)) {
                if (TimeFomateUtils.isTimes(it.createDate, 15)) {
                    anyNew = true
                }
            }
        }
        // Mutates the AppItem objects in place, so the items inside resource carry the same check
        // and showTag values afterwards.
        homeApps.forEach {
            it.check = checkList.contains(it.id)
            it.showTag = TimeFomateUtils.isTimes(it.createDate, 15)
        }

        val moreTime = TimeFomateUtils.getTodayTime()
        // The more tile reports unchecked and tagged when any hidden-from-grid app passes the new
        // test. For example, one such app gives check=false and showTag=true; none gives
        // check=true and showTag=false.
        homeApps.add(AppItem("-1", "更多", "", 0, 0, null, moreTime, "", "", 0, check = !anyNew, showTag = anyNew))
        return homeApps
    }


    /**
     * Chooses between two codes by AuthUtils.isTopPermission(): top-level users get the first
     * argument, everyone else the city one.
     */
    private fun pickByPermission(top: String, city: String): String {
        return if (AuthUtils.isTopPermission()) top else city
    }

    /**
     * 展示首页应用
     */
    private suspend fun confirmHomeApps(homeApps: List<AppItem>?) {
        // Recomputes showTag for each item at display time, so cached lists get a result based on
        // the current time rather than on when they were stored. Any failure is only logged and
        // leaves the view unchanged.
        try {
            //计算是否展示new标签
            val appApps = arrayListOf<AppItem>()
            homeApps?.forEach {
                it.showTag = TimeFomateUtils.isTimes(it.createDate, 15)
                appApps.add(it)
            }
            withContext(Dispatchers.Main) {
                view.showAppProgress()
                view.showFrequentApps(appApps)
            }
        } catch (e: Exception) {
            L.i("confirmHomeApp:$e")
        }
    }

    /**
     * 刷新首页应用列表
     * @param check 是否从网络获取
     */
    suspend fun refreshApps(check: Boolean) {
        // The cached list is shown first, and an empty or null cache shows nothing. The finally
        // block runs the network fetch whenever check is true, even if reading the cache threw.
        try {
            val oldApps = withContext(Dispatchers.IO) {
                //查询本地缓存
                GetAppsSuspend(this@HomePresenter).execute()
            }
            if (!oldApps.isNullOrEmpty()) {
                confirmHomeApps(oldApps)
            }
        } catch (e: Exception) {
        } finally {
            if (check) {
                getAppsFromNet()
            }
        }
    }

    /**
     * Fetches the app resource; on a non-"0000" code it returns silently, so the screen keeps
     * whatever the cache showed.
     */
    private suspend fun getAppsFromNet() {
        try {
            val responseModel =
                DataManager.getInstance(mContext).fetchAppInfo()
            if (responseModel.code != "0000") {
                return
            }
            val resource = responseModel.body
            // Check records are read before the list is composed, because the composition marks
            // items as checked from them.
            val infoList =
                withContext(Dispatchers.IO) {
                    //更新签到状态，刷新应用列表
                    CacheManager.getInstance(mContext).queyAppsCheck()
                }
            // Composing and persisting the new list both happen on IO before anything is shown, so
            // the cache already matches the display.
            val homeApps =
                withContext(Dispatchers.IO) {
                    //生成应用列表，并更新应用列表
                    //我的应用
                    val homeApps = AppsFromNetSuspend(this@HomePresenter, resource, infoList).execute()
                    //更新应用
                    CacheManager.getInstance(mContext).upHomeApps(homeApps)
                    homeApps
                }
            confirmHomeApps(homeApps)
            //保存轻应用信息
            saveLightApps(resource?.all)

        } catch (e: Exception) {
            L.i("getAppsFromNet:$e")
        }
    }

    /**
     * Only group items with appType == 1 become light apps; items that appear only in own are not
     * included. For example, id "a1", build 3 and indexUrl "index.html" map to <external files
     * dir>/BrireNo/LightApp/a1/3/index.html.
     */
    private suspend fun saveLightApps(all: List<AppGroupItem>?) {
        if (all.isNullOrEmpty()) {
            return
        }
        val lightApps = arrayListOf<LightApp>()
        val appItems = arrayListOf<AppItem>()
        all.forEach { appGroupItem ->
            appGroupItem.list?.filter {
                it.appType == 1
            }?.let { appItems.addAll(it) }
        }
        //适配轻应用
        appItems.forEach {
            lightApps.add(
                LightApp(
                    it.name,
                    File(
                        mContext.getExternalFilesDir(null),
                        "BrireNo/LightApp/${it.id}/${it.version?.build}/${it.indexUrl}"
                    ).absolutePath,
                    it.resourceCode ?: "",
                    it.id
                )
            )
            // The path of the app with this resource code is also stored in preferences under
            // "absolutePath"; if several match, the last one wins.
            if (it.resourceCode == "APP-YY-YDSP") {
                val absolutePath =
                    File(
                        mContext.getExternalFilesDir(null),
                        "BrireNo/LightApp/${it.id}/${it.version?.build}/${it.indexUrl}"
                    ).absolutePath
                SharePreHelper.getInstance().setTextData("absolutePath", absolutePath)
                L.i("absolutePath:$absolutePath")
            }
        }
        // Downloads are started before the light-app cache is written, using the application
        // context.
        LightAppManager.downloadApps(mContext.applicationContext, appItems)
        withContext(Dispatchers.IO) {
            //缓存轻应用信息
            CacheManager.getInstance(mContext).upLightApps(lightApps)
        }
    }

    /**
     * Shows cached banners, then requests four page codes. Slider and bottom lists go to the view,
     * and the first "APP_HP_QD" entry is handled as the splash ad. The "APP_HP_RH" list is not
     * used here but is cached with the rest.
     */
    suspend fun getBanners() {
        val bannerBean =
            withContext(Dispatchers.IO) {
                //查询本地缓存
                CacheManager.getInstance(mContext).getBanners()
            }
        // An empty cache skips the first display, so the view first hears from the network result.
        if (bannerBean.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                view.showBanners(bannerBean, null)
            }
        }
        try {
            val docPageList =
                listOf("APP_HP_BANNER", "APP_HP_BOTTOM", "APP_HP_QD", "APP_HP_RH")

            val responseModel =
                DataManager.getInstance(mContext).getBanners(docPageList)
            if (responseModel.code != "0000") {
                return
            }
            // A null body returns without touching the view or the cache, so the cached banners
            // stay on screen.
            val bannerResponse = responseModel.body ?: return
            withContext(Dispatchers.Main) {
                view.showBanners(bannerResponse.APP_HP_BANNER, bannerResponse.APP_HP_BOTTOM)
            }
            // Only the first splash entry is considered; an empty list changes nothing.
            bannerResponse.APP_HP_QD?.let {
                if (it.isNotEmpty()) {
                    val bannerBean = it[0]
                    val adType = bannerBean.adType
                    // adType 0 is an image ad: its extFile URL, or "" when null, is stored under
                    // "_ad_url" and the image is preloaded through Glide.
                    if (adType == 0) {
                        SharePreHelper.getInstance()
                            .setTextData("_ad_url", bannerBean.extFile ?: "")
                        GlideImageLoader.preloadImage(mContext, bannerBean.image)
                    } else if (!bannerBean.extFile.isNullOrEmpty()) {
                        if (bannerBean.extFile != SharePreHelper.getInstance()
                                .getTextData("_ad_url") ||
                            SharePreHelper.getInstance()
                                .getTextData("_ad_path")
                                .isEmpty()
                        ) {
                            val downLoadUtils = DownLoadUtils(mContext)
                            // Removes any previous adv.zip from the cache before the new download
                            // starts.
                            downLoadUtils.deleteCache("adv.zip")
                            // The archive is moved into place and recorded only when the
                            // download succeeds; a failure does nothing.
                            downLoadUtils.downSingleTask(
                                1.0, bannerBean.extFile, "CACHE", "adv.zip",
                                BannerDownloadListener(downLoadUtils, "adv.zip", bannerBean)
                            )

                        }
                    }
                }
            }
            withContext(Dispatchers.IO) {
                // The whole response is cached: getBanners shows its slider list first next time,
                // and the launch screen reads its splash-ad list.
                CacheManager.getInstance(mContext)
                    .upCacheBanners(bannerResponse)
            }
        } catch (e: Exception) {
            // Any failure clears both banner lists on the view, including failures after the fresh
            // banners were shown or in the cache write.
            L.i("getBanners:$e")
            view.showBanners(null, null)
        }
    }

    /**
     * Buoy apps are fetched on IO and passed to showAllApps on success; non-"0000" codes and
     * exceptions leave the view untouched.
     */
    suspend fun loadPendingList() {
        try {
            val responseModel =
                withContext(Dispatchers.IO) {
                    DataManager.getInstance(mContext).getAppBuoys()
                }
            if (responseModel.code == "0000") {
                view.showAllApps(responseModel.body)
            }
        } catch (e: Exception) {
        }
    }


    suspend fun loadDocuments(check: Boolean) {
        // Without the Document feature this returns before the try, so neither the cache nor the
        // network is used.
        if (!FeaturesUtils.hasPermission(FeaturesEnum.Document)) {
            return
        }
        try {
            // The documents cached by the last published-notices load are shown first.
            val documentList = withContext(Dispatchers.IO) {
                DocumentDataCoroutine(this@HomePresenter).run()
            }
            withContext(Dispatchers.Main) {
                view.showOfficialDocuments(documentList)
            }
        } catch (e: Exception) {
        } finally {
            if (check)
                // Runs only when check is true, and even when reading the cache threw.
                loadPublishedNotices()
        }
    }


    /**
     * Cache and network run in separate try blocks, so a failed cache read still lets the network
     * request go out.
     */
    suspend fun loadHomeRank() {
        try {
            //先展示缓存的排行
            val rankCache = withContext(Dispatchers.IO) {
                CacheManager.getInstance(mContext).queryHomeRank()
            }
            withContext(Dispatchers.Main) {
                view.showRanking(rankCache.toMutableList())
            }
        } catch (e: Exception) {
        }
        try {
            // The city permission string is sent as "org_code" in the tracker request.
            val orgCode = AuthUtils.getCityPermissions()
            val paramsJson = JsonObject()
            paramsJson.addProperty("org_code", orgCode)
            val requestBody = TrackerDataManager.getRequestBody(paramsJson.toString())

            val rankRsp =
                TrackerDataManager.getInstance(mContext).getHomeRank(requestBody)

            withContext(Dispatchers.Main) {
                // A null body shows null, replacing the cached ranking on screen.
                view.showRanking(rankRsp.body?.toMutableList())
            }

            withContext(Dispatchers.IO) {
                // Only a non-null body is cached, so the previous cache survives an empty reply.
                rankRsp.body?.let {
                    CacheManager.getInstance(mContext).cacheHomeRank(it)
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // A failed request shows no ranking.
                view.showRanking(null)
            }
        }
    }

    /**
     * Feature permissions only gate this call: HomeDataSummary is checked first, then
     * HomeDataSummaryCity, and the chosen code is used only to test for emptiness. With neither
     * permission, the view gets null and no request is made.
     */
    suspend fun loadHomeSummary() {
        try {
            val orgCode = AuthUtils.getCityPermissions()
            val chooseCode = when {
                FeaturesUtils.hasPermission(FeaturesEnum.HomeDataSummary) -> {
                    FeaturesEnum.HomeDataSummary.resourceCode
                }
                FeaturesUtils.hasPermission(FeaturesEnum.HomeDataSummaryCity) -> {
                    FeaturesEnum.HomeDataSummaryCity.resourceCode
                }
                else -> ""
            }
            //没有经营数据内容则不掉接口
            if (chooseCode.isEmpty()) {
                withContext(Dispatchers.Main) {
                    view.showHotData(null)
                }
                return
            }

            // A top-permission user gets HomeHotSigIn, and everyone else gets HomeHotSigInCity.
            // The same code keys both the cache lookup and the request.
            val hotCode = pickByPermission(
                ResourceEnum.HomeHotSigIn.resourceCode,
                ResourceEnum.HomeHotSigInCity.resourceCode
            )

            val hotDataCache = withContext(Dispatchers.IO) {
                //查询缓存的热力图
                CacheManager.getInstance(mContext).queryHomeHotData(hotCode)
            }

            withContext(Dispatchers.Main) {
                view.showHotData(hotDataCache)
            }

            // The orgCode from city permissions and the hot code chosen above go into the request.
            val hotData = fetchHotData(orgCode, hotCode)

            withContext(Dispatchers.Main) {
                // Shown even when null, so a failed or empty reply replaces the cached heat data
                // on screen.
                view.showHotData(hotData)
            }

            if (hotData != null) {
                // Only non-null data is cached, so the last good copy stays available for the next
                // start.
                withContext(Dispatchers.IO) {
                    CacheManager.getInstance(mContext).cacheHomeHotData(hotData)
                }
            }
        } catch (e: Exception) {
            L.i("Exception：$e")
        }
    }

    /**
     * Builds the JSON body for the command service. orgType is "SYB" only when orgCode equals
     * "FCSYB" and "CITY" otherwise, and projectCode is always empty. Returns the body or null.
     */
    private suspend fun fetchHotData(
        orgCode: String,
        hotCode: String
    ): HomeHotData2? {
        val paramsJson2 = JsonObject()
        paramsJson2.addProperty("interfaceCode", hotCode)
        paramsJson2.addProperty("orgCode", orgCode)
        paramsJson2.addProperty("projectCode", "")
        paramsJson2.addProperty("orgType", if (orgCode == "FCSYB") "SYB" else "CITY")
        val requestBody2 = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"), paramsJson2.toString()
        )

        val hotDataRsp =
            CommandDataManager.getInstance(mContext).getHomeHotData(requestBody2)
        return hotDataRsp.body
    }


    /**
     * Sends one entry per MessageType value, with typeId as appName and module as moduleName, and
     * shows the returned summaries. Any failure shows null.
     */
    suspend fun syncLightApps() {
        try {
            val reqArray = JsonArray()
            for (messageType in MessageType.values()) {
                val reqJson = JsonObject()
                reqJson.addProperty("appName", messageType.typeId)
                reqJson.addProperty("moduleName", messageType.module)
                reqArray.add(reqJson)
            }
            //获取消息摘要
            val msgRequestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                reqArray.toString()
            )
            val messageSummaryResponse =
                UserDataManager.getInstance(mContext)
                    .listMessages(msgRequestBody)

            withContext(Dispatchers.Main) {
                val messageSummarys = messageSummaryResponse.body
                view.showMessages(messageSummarys?.toMutableList())
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                view.showMessages(null)
            }
        }
    }

    suspend fun loadOaHandleCounts() {
        // A null body leaves the view untouched. Otherwise each of the five counts falls back to 0
        // when the group or the field is null.
        try {
            val responseModel =
                UserDataManager.getInstance(mContext).getOaHandleNum()
            val body = responseModel.body
            if (body != null) {
                val group = body.normalTaskTodoGroupCount
                withContext(Dispatchers.Main) {
                    view.showStatistics(
                        group?.hxywCount ?: 0,
                        group?.tyywCount ?: 0,
                        group?.rskqCount ?: 0,
                        group?.fybxCount ?: 0,
                        group?.gddbCount ?: 0
                    )
                }
            }
        } catch (e: Exception) {
        }
    }

    suspend fun loadProfile() {
        // Offline calls return at once, so the cached tokens stay as they are.
        if (!AppUtils.isNetworkConnected(mContext)) {
            return
        }
        try {
            val responseModel =
                DataManager.getInstance(mContext).getTokens()
            // On success the token is stored before loadProfileDataSuccess is called, so anything
            // the view starts from that callback can read "_LtpaToken".
            if (responseModel.code == "0000") {
                saveLtpaToken(responseModel.body)
                view.loadProfileDataSuccess()
            }

            withContext(Dispatchers.IO) {
                // The whole response is cached even when its code is not "0000".
                CacheManager.getInstance(mContext).cacheTokens(responseModel)
            }
        } catch (e: Exception) {
        }
    }

    suspend fun loadTaskWarnings() {
        // Counters start at 0, so a failed request still calls showTodoCounts with zeros. The view
        // receives warn, task and customer in that order.
        var buyer = 0
        var task = 0
        var contain = 0
        try {
            val buoData = DataManager.getInstance(mContext).getTaskWarningSummary()
            buyer = buoData.body?.customer ?: 0
            task = buoData.body?.task ?: 0
            contain = buoData.body?.warn ?: 0
        } catch (e: Exception) {
        }
        withContext(Dispatchers.Main) {
            view.showTodoCounts(contain, task, buyer)
        }
    }

    /**
     * The start loads that have no refresh call of their own: message summaries, the buoy apps
     * and the ranking. They run side by side; each one catches its own failures.
     */
    suspend fun init() {
        // coroutineScope returns only after all three launched loads have finished.
        coroutineScope {
            launch { syncLightApps() }
            launch { loadPendingList() }
            launch { loadHomeRank() }
        }
    }

    fun registerPush() {
        // Registers only when the user info has a job or a user record. userCode and orgPath are
        // captured now and uploaded later, when the push platform reports a token.
        val userInfo = UserHelper.getInstance().userInfo
        val userJobData = userInfo?.userJob
        val userData = userInfo?.user
        if (userJobData != null || userData != null) {
            //注册设备推送信息
            val userCode = UserHelper.getInstance().userCode
            val userOrgPath = UserHelper.getInstance().orgPath
            PushPlatform.register(
                mContext,
                object : PushPlatform.PushCallBack {
                    override fun onRegisterSuccess(pushToken: String, pushPlatform: String) {
                        // Uses the values captured at registration time, even if the user data
                        // changes before the callback fires.
                        this@HomePresenter.uploadDeviceInfo(
                            userCode,
                            userOrgPath,
                            pushToken,
                            pushPlatform
                        )
                    }
                }
            )
        }
    }

    internal fun uploadDeviceInfo(
        userCode: String,
        userOrgPath: String,
        pushToken: String,
        pushPlatform: String
    ) {
        val params: HashMap<String, Any> = HashMap<String, Any>()
        params["userCode"] = userCode
        params["deviceToken"] = pushToken
        params["pushPlatform"] = pushPlatform
        // orgPath is sent only when it is non-empty; the other three parameters are always
        // present.
        if (!TextUtils.isEmpty(userOrgPath)) {
            params["orgPath"] = userOrgPath
        }
        // The subscription is passed to addDisposable so that BasePresenter can dispose of it.
        val observer = DataManager.getInstance(mContext).registerPush(params)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : SettingResponseCallback() {})
        addDisposable(observer)
    }

    private suspend fun loadPublishedNotices() {
        // Needs the "_LtpaToken" written by saveLtpaToken; without it no request is made.
        // Exceptions are ignored, so the cached documents stay on screen.
        try {
            val token = SharePreHelper.getInstance().getTextData("_LtpaToken")
            if (token.isEmpty()) {
                return
            }

            // Asks for the first page of 15 documents, newest publishTime first, with an empty
            // department filter.
            val params = JsonObject()
            params.addProperty("orderByType", "publishTime")
            params.addProperty("current", 1)
            params.addProperty("size", 15)
            params.addProperty("orderBy", "down")
            params.addProperty("fdMainDept", "")

            val requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), params.toString()
            )

            val responseModel =
                DataManager.getInstance(mContext).getOfficialDocumentPage(token, requestBody)

            val data = responseModel.body?.records
            loadDocuments(data)
        } catch (e: Exception) {

        }
    }

    /**
     * Shows at most the first two records; for example, 15 records show 2 while all 15 are cached.
     * With null data nothing is shown, but the cache write still runs with null.
     */
    private suspend fun loadDocuments(data: List<OfficialDocument>?) {
        if (data != null) {
            val documentList = if (data.size > 2) {
                data.subList(0, 2)
            } else {
                data
            }
            withContext(Dispatchers.Main) {
                view.showOfficialDocuments(documentList)
            }
        }

        withContext(Dispatchers.IO) {
            CacheManager.getInstance(mContext).cacheDocuments(data)
        }
    }

    fun markMessageRead(msgId: String?) {
        // A null or empty id sends no request.
        if (msgId.isNullOrEmpty()) {
            return
        }
        // userCode is read from the "_user_code" preference, and status 1 marks the message as
        // read.
        val readRequestJson = JsonObject()
        readRequestJson.addProperty("msgId", msgId)
        readRequestJson.addProperty(
            "userCode",
            SharePreHelper.getInstance().getTextData("_user_code")
        )
        readRequestJson.addProperty("status", 1)
        //标记消息已读
        val requestBody = RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"), readRequestJson.toString()
        )

        UserDataManager.getInstance(mContext).readMessage(requestBody)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : EmptyResponseCallback() {})
    }

    private fun saveLtpaToken(tokens: Token?) {
        // A null Token does nothing. Otherwise the tokens are stored in TokensUtils first, then
        // the LTPA token for the OA address given here is copied into "_LtpaToken".
        if (tokens != null) {
            TokensUtils.setTokens(tokens)
            SharePreHelper.getInstance()
                .setTextData(
                    "_LtpaToken", TokensUtils.getLtpaToken(
                        "http://oa.example"
                    )
                )
        }

    }

    /**
     * Returns the view passed to the constructor.
     */
    fun getView(): HomeView {
        return this.view
    }
}
