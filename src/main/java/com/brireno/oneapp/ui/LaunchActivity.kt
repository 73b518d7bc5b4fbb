/*
 * Decides where the app goes on launch: the guide, login, main screen, ad screen or a
 * no-permission screen. On each start it reads the stored refresh token. With no token it goes to
 * guide or login. Offline, it restores the cached login from the local database. Online, it
 * refreshes the token, loads permissions, user detail and system settings, then picks the screen
 * from feature permissions. All work runs as coroutines in a main-thread scope owned by the
 * activity and cancelled in onDestroy, and each navigation starts one activity, finishes this one
 * and applies a fade transition.
 */
package com.brireno.oneapp.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.beans.LoginResponseModel
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleweb.ui.TokensUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.DataManager
import com.tencent.bugly.crashreport.CrashReport
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements CoroutineScope so the bare launch calls below run in the activity's own scope.
 */
class LaunchActivity: AppCompatActivity(), CoroutineScope {

    /**
     * MainScope combines a SupervisorJob with Dispatchers.Main, so one failed coroutine does not
     * cancel the others, and code after withContext resumes on the main thread where activities
     * can be started.
     */
    private val coroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    /**
     * Installed only on the refreshToken coroutine; using CoroutineExceptionHandler as its key
     * makes it take the handler slot of that context.
     */
    private val exceptionHandler = LaunchErrorHandler(CoroutineExceptionHandler, this)
    /**
     * Captured from the launching intent in init and forwarded to MainActivity by goToMain, but
     * only when msgType is non-null.
     */
    var msgType: String? = null
    var msgExtra: String? = null
    var extension: String? = null

    /**
     * Sees only what escapes the try blocks in refreshToken, such as a Throwable that is not an
     * Exception; it logs it and falls back to guide or login.
     */
    class LaunchErrorHandler(key: CoroutineContext.Key<*>, private val activity: LaunchActivity) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            L.i("Caught $exception")
            activity.readyGoByDelay()
        }
    }

    /**
     * Runs only from onCreate after the task-root check; it makes the status bar transparent with
     * light-mode content.
     */
    fun init(){
        msgType = intent.getStringExtra("msgType")
        msgExtra = intent.getStringExtra("id")
        extension = intent.getStringExtra("extension")
        AppUtils.setAppStatus(0)
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setLightMode(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the launcher icon starts this activity while the app's task already exists, this
        // copy finishes at once, so the launch flow does not run again; finishing inside onCreate
        // also skips onStart.
        if (!isTaskRoot) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope, so pending database or network coroutines stop and cannot start
        // an activity after this one is destroyed.
        cancel()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, and the stored refresh token selects the path: an empty token
        // leads to guide or login, a token with no network to the cached offline login, and a
        // token with a network to the token refresh.
        val refreshToken =SharePreHelper.getInstance().getTextData("_refresh_token")
        if (refreshToken.isNotEmpty()){
            if (!AppUtils.isNetworkConnected(this)) {
                launchOfflineMode()
            } else {
                refreshToken(refreshToken)
            }
        }else{
            readyGoByDelay()
        }
    }

    /**
     * Reached only from goToMain when msgType is null. It reads the banners on the IO dispatcher
     * and checks only the first row: a non-empty APP_HP_QD opens AdActivity, and an empty value or
     * an empty table opens MainActivity.
     */
    private fun getAdFromDB(){
        launch {
            val data = withContext(Dispatchers.IO) {
                AppDatabaseHolder.getInstance(this@LaunchActivity).bannerDao().getAll()
            }
            if (!data.isNullOrEmpty()) {
                val banner = data[0]
                if (banner.APP_HP_QD.isNullOrEmpty()) {
                    val intent = Intent(this@LaunchActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
                } else {
                    val intent = Intent(this@LaunchActivity, AdActivity::class.java)
                    startActivity(intent)
                    finish()
                    overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
                }
            } else{
                val intent = Intent(this@LaunchActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
            }
        }
    }

    /**
     * 无网络时使用本地缓存的登录信息进入
     */
    private fun launchOfflineMode() {
        launch {
            try {
                val offlineModeBeans = withContext(Dispatchers.IO) {
                    AppDatabaseHolder.getInstance(this@LaunchActivity).offlineModeDao().getAll()
                }
                // Only the first cached row is used.
                if (offlineModeBeans.isNotEmpty()) {
                    val offlineMode = offlineModeBeans[0]
                    UserHelper.getInstance().setUserId(offlineMode.userId)
                    UserHelper.getInstance().setUserInfo(offlineMode.userInfo)
                    // Cities collect each entry's orgCode and projects each entry's projectCode.
                    // The whole bean is also stored as JSON in AuthUtils.permissions before
                    // AuthUtils.init, the same steps refreshToken takes online.
                    offlineMode.permissionData?.let { permissionData ->
                        val cities = mutableListOf<String>()
                        val projects = mutableListOf<String>()
                        permissionData.dataPermission?.cityPermissions?.forEach { cities.add(it.orgCode) }
                        permissionData.dataPermission?.proPermissions?.forEach { projects.add(it.projectCode) }
                        val permission = Gson().toJson(permissionData)
                        AuthUtils.permissions = permission
                        AuthUtils.init(permissionData.authResources, cities, projects)
                    }
                    // Restores the cached token and saves an LTPA token derived from it to
                    // preferences.
                    offlineMode.token?.let {
                        TokensUtils.setTokens(it)
                        SharePreHelper.getInstance().setTextData("_LtpaToken", TokensUtils.getLtpaToken("http://oa.company.example"))
                    }

                    goToMain()
                } else {
                    readyGoByDelay()  //本地没登录信息 则重新登录退出旧账号
                }
            } catch (e: Exception) {
                readyGoByDelay()
            }
        }
    }

    /**
     * Adds no wait of its own: it only posts goToGuideOrLogin as a new coroutine on the main
     * scope, so the exception handler and catch blocks can call it from any context.
     */
    fun readyGoByDelay() {
        launch {
            goToGuideOrLogin()
        }
    }

    private fun goToGuideOrLogin() {
        val showGuideView = SharePreHelper.getInstance().getBooleanData("_show_guide_view", true)
        val guideVersionCode = SharePreHelper.getInstance().getLongData("_guide_version_code", 0L)
        // The guide is shown unless the guide flag is stored as false and the stored version code
        // is exactly 1. For example, a first install has neither value, so the defaults true and 0
        // pick GuideActivity.
        if (showGuideView || guideVersionCode != 1L) {
            val intent = Intent(this@LaunchActivity, GuideActivity::class.java)
            startActivity(intent)
        }else{
            val intent = Intent(this@LaunchActivity, LoginActivity::class.java)
            startActivity(intent)
        }
        finish()
        overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
    }

    /**
     * Uses the same guide check as goToGuideOrLogin, so even a logged-in user sees the guide first
     * when it applies.
     */
    private fun goToMain(){
        val showGuideView = SharePreHelper.getInstance().getBooleanData("_show_guide_view", true)
        val guideVersionCode = SharePreHelper.getInstance().getLongData("_guide_version_code", 0L)
        if (showGuideView || guideVersionCode != 1L) {
            val intent = Intent(this@LaunchActivity, GuideActivity::class.java)
            startActivity(intent)
            finish()
            overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
        }else{
            // Launches that carry a msgType extra skip the ad check and forward msgType, plus id,
            // extension and link when present, to MainActivity.
            if (msgType != null){
                val intent = Intent(this@LaunchActivity, MainActivity::class.java)
                intent.putExtra("msgType", msgType)
                intent.putExtra("link", getIntent().getStringExtra("link"))
                msgExtra?.let {
                    intent.putExtra("id",msgExtra)
                }
                extension?.let{
                    intent.putExtra("extension",extension)
                }
                startActivity(intent)
                finish()
                overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
            }else{
                getAdFromDB()
            }
        }
    }

    /**
     * The login must pass checkLoginResult before anything else runs. Permissions and user detail
     * are then applied, and the system setting is read in its own try. Finally the feature
     * permissions decide between goToMain and NullPermissionActivity.
     */
    private fun refreshToken(refreshToken: String){
        launch(exceptionHandler) {
            try {
                val dataManager = DataManager.instance(this@LaunchActivity)
                val tokenResult = dataManager.refreshToken(refreshToken)
                // checkLoginResult has already stored the new tokens by the time this branch runs,
                // and the user id comes from the same response body.
                if (checkLoginResult(tokenResult)) {
                    UserHelper.getInstance().setUserId(tokenResult.body?.userId)
                    // Permissions and user detail are fetched in parallel. A non-"0000" code from
                    // either is skipped, not treated as a failure.
                    // coroutineScope hands a failed request to the catch below only; this coroutine
                    // does not fail too, so the exception handler does not navigate a second time.
                    val (permissionResult, userInfoResult) = coroutineScope {
                        val result1 = async { DataManager.instance(this@LaunchActivity).getPermissions() }
                        val result2 = async { DataManager.instance(this@LaunchActivity).getUserDetail(UserHelper.getInstance().userId, "userJob,userPersonnel") }
                        result1.await() to result2.await()
                    }
                    // Builds the city and project code lists and stores the permission JSON
                    // exactly as launchOfflineMode does for cached data.
                    if ("0000" == permissionResult.code) {
                        run {
                            permissionResult.body?.let {
                                val cities = mutableListOf<String>()
                                val projects = mutableListOf<String>()
                                it.dataPermission?.cityPermissions?.forEach { cities.add(it.orgCode) }
                                it.dataPermission?.proPermissions?.forEach { projects.add(it.projectCode) }
                                val permission = Gson().toJson(it)
                                AuthUtils.permissions = permission
                                AuthUtils.init(it.authResources, cities, projects)
                            }
                        }
                    }
                    if ("0000" == userInfoResult.code){
                        userInfoResult.body?.let {
                            UserHelper.getInstance().setUserInfo(it)
                            BusinessDataManager.onUserInfoUpdated()
                            // Tags crash reports with this user's id and user code.
                            CrashReport.putUserData(this@LaunchActivity, "id", UserHelper.getInstance().userId)
                            CrashReport.putUserData(this@LaunchActivity, "username", UserHelper.getInstance().userCode)
                        }
                    }
                    try {
                        val systemData = UserDataManager.instance(this@LaunchActivity).getSystemSetting()
                        // The flag is true only when the setting equals "0"; a missing body or any
                        // other value gives false.
                        Configuration.isNewYearSkinMode = systemData.body?.isNewYearSkin == "0"

                    }catch (e:java.lang.Exception){
                        // 系统设置获取失败不影响启动
                    }
                    // Checked after the permission step above. If none of the five features is
                    // allowed, the refresh token is cleared so the next launch takes the guide or
                    // login path, and NullPermissionActivity is shown.
                    val hasCommand = FeaturesUtils.hasPermission(FeaturesEnum.Command)
                    val hasProfile = FeaturesUtils.hasPermission(FeaturesEnum.Profile)
                    val hasCollaboration = FeaturesUtils.hasPermission(FeaturesEnum.Collaboration)
                    val hasHome = FeaturesUtils.hasPermission(FeaturesEnum.Home)
                    val hasDiscover = FeaturesUtils.hasPermission(FeaturesEnum.Discover)
                    if (
                        hasCommand ||
                        hasProfile ||
                        hasCollaboration ||
                        hasHome ||
                        hasDiscover
                    ){
                        goToMain()
                    }else{
                        SharePreHelper.getInstance().setTextData("_refresh_token", "")
                        val intent = Intent(this@LaunchActivity, NullPermissionActivity::class.java)
                        startActivity(intent)
                        finish()
                        overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
                    }
                } else {
                    readyGoByDelay()  //刷新token 失败退出旧账号
                }
            } catch (e: java.lang.Exception) {
                // A failure of the refresh, permission or user-detail requests lands here and
                // falls back to guide or login.
                readyGoByDelay()
            }
        }
    }

    /**
     * Only code "0000" counts as a valid login; it then overwrites the stored access and refresh
     * tokens, real name, user id and user code. A "0000" result with a null body still returns
     * true without storing anything.
     */
    private fun checkLoginResult(result: ResponseModel<LoginResponseModel>): Boolean {
        when(result.code) {
            "0000" -> {
                result.body?.let {
                    SharePreHelper.getInstance().setTextData("_access_token", it.access_token)
                    SharePreHelper.getInstance().setTextData("_refresh_token", it.refresh_token)
                    SharePreHelper.getInstance().setTextData("_user_real_NAME", it.realName)
                    SharePreHelper.getInstance().setTextData("_user_id", it.userId)
                    SharePreHelper.getInstance().setTextData("_user_code", it.userCode)
                }
                return true
            }
            else ->{
                return false
            }
        }
    }
}
