/*
 * Runs the password sign-in screen. init() sets up the two input fields, the submit paths and the
 * side screens, then asks for runtime permissions and clears stored tokens and cached tables.
 * login() encrypts the password, calls the password endpoint and passes the reply to
 * handleLoginResponse(), which writes tokens to preferences on success. Only after that are
 * permissions and user details fetched in parallel, stored in AuthUtils, UserHelper and the
 * offline table, and used to choose between MainActivity and NullPermissionActivity. The device id
 * step in initUUID() runs only once the permission dialog has been answered.
 */
package com.brireno.oneapp.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.google.gson.Gson
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.LoginResponseModel
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AESCrypt
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.FileUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.SystemUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.view.PassWordEditText
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.until.SignInUntilV2
import com.brireno.moduleweb.ui.TokensUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.OfflineModeBean
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : BaseActivity() {
    /**
     * Installed only on the login coroutine. It catches what escapes that coroutine's own
     * try/catch and only logs and closes the loading dialog, with no toast. The
     * CoroutineExceptionHandler companion is passed as key, so this element fills the context's
     * exception handler slot.
     */
    private val exceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler, this)
    /**
     * Both fields share this one watcher, so an edit in either one re-checks the button against
     * the current text of both.
     */
    private val textWatcher = LoginTextWatcher()

    private inner class LoginTextWatcher : TextWatcher {
        // Enables the login button only when account and password are both non-empty. The infix
        // `and` on Boolean does not short-circuit, so both fields are read every time. For
        // example, account "a" with an empty password leaves the button disabled.
        override fun afterTextChanged(s: Editable) {
            with(findViewById<Button>(R.id.login_btn)) {
                isEnabled =
                    !TextUtils.isEmpty(this@LoginActivity.findViewById<EditText>(R.id.account_et).text) and
                            !TextUtils.isEmpty(this@LoginActivity.findViewById<PassWordEditText>(R.id.password_et).text)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * Coroutine context element that also acts as an exception handler. The key comes in as a
     * parameter, so the caller picks the slot it fills.
     */
    private class CoroutineErrorHandler(key: CoroutineContext.Key<*>, private val activity: LoginActivity) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            L.i("Caught $exception")
            // The normal login paths close the dialog themselves, so this call covers only
            // failures that escape them.
            activity.dismissLoadingDialog()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        // Requests phone state, storage and location in one call. The subscriber gets a single
        // combined result and calls initUUID() whether or not anything was granted, so the device
        // id step always follows the dialog.
        RxPermissions(this@LoginActivity)
            .request(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe {
                initUUID()
            }

    }

    override fun getLayoutID(): Int {
        return R.layout.activity_login
    }

    /**
     * Turns the login reply code into screen state and reports whether login may go on; only
     * "0000" and "0" return true. "1001" shows the account hint and "1002" shows the password
     * hint. "1018" hands off to CodeVerifyActivity, and any other code toasts the server message
     * and hides both hints.
     */
    private fun handleLoginResponse(loginResponRes: ResponseModel<LoginResponseModel>): Boolean {
        when (loginResponRes.code) {
            "1001" -> {
                findViewById<TextView>(R.id.account_tips_tv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.password_tips_tv).visibility = View.INVISIBLE
                return false
            }
            "1002" -> {
                findViewById<TextView>(R.id.account_tips_tv).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.password_tips_tv).visibility = View.VISIBLE
                return false
            }
            "0000", "0" -> {
                val body = loginResponRes.body
                if (body != null) {
                    // Tokens and identity are stored only when the success reply has a body. With
                    // a null body the method still returns true, and login() then sets a null user
                    // id.
                    SharePreHelper.getInstance().setTextData("_access_token", body.access_token)
                    SharePreHelper.getInstance().setTextData("_refresh_token", body.refresh_token)
                    SharePreHelper.getInstance().setTextData("_user_id", body.userId)
                    SharePreHelper.getInstance().setTextData("_user_code", body.userCode)
                    SharePreHelper.getInstance().setTextData("_user_real_NAME", body.realName)
                }
                findViewById<TextView>(R.id.account_tips_tv).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.password_tips_tv).visibility = View.INVISIBLE
                return true
            }
            "1018" -> {
                // The verification screen receives the typed user name and the output of
                // AESCrypt.encrypt for the password, not the plain password.
                val bundle = Bundle().apply {
                    putString("userName", findViewById<EditText>(R.id.account_et).text.toString())
                    putString("pwd", AESCrypt.encrypt(findViewById<PassWordEditText>(R.id.password_et).text.toString()))
                }
                startActivity(CodeVerifyActivity::class.java, bundle)
                return false
            }
            else -> {
                toast(loginResponRes.message)
                findViewById<TextView>(R.id.account_tips_tv).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.password_tips_tv).visibility = View.INVISIBLE
                return false
            }
        }
    }

    // Keeps the device id in preferences and the encrypted copy on external storage in sync.
    private fun initUUID() {
        // Launched without exceptionHandler. The empty catch takes every exception from the IO
        // block, so an unreadable file or missing permission just leaves the id as it was.
        launch {
            try {
                withContext(Dispatchers.IO) {
                    val file = File(Environment.getExternalStorageDirectory(), "xinghai/uuid.txt")
                    val uuidPath = file.absolutePath

                    // Preferences come first: a stored id is written back to the file on every
                    // run, and the file is read only when preferences hold nothing.
                    var uuid = SharePreHelper.getInstance().getTextData("_deviceId")
                    if (uuid.isEmpty()) {
                        val content = FileUtils.readFile(uuidPath)
                        if (content.isNotEmpty()) {
                            val decrypt = AESCrypt.decrypt(content)
                            uuid = decrypt
                            SharePreHelper.getInstance().setTextData("_deviceId", decrypt)
                        }
                    } else {
                        FileUtils.writeTxtToFile(AESCrypt.encrypt(uuid), uuidPath)
                    }

                    // An id with no dash is replaced by SystemUtils.getIMEI(). If that is empty
                    // too, preferences and file stay as they were. For example, a decrypted file
                    // value "abc" fails the check and is overwritten by any non-empty getIMEI()
                    // result.
                    if (uuid.isEmpty() || !uuid.contains("-")) {
                        uuid = SystemUtils.getIMEI()
                        if (uuid.isNotEmpty()) {
                            SharePreHelper.getInstance().setTextData("_deviceId", uuid)
                            FileUtils.writeTxtToFile(AESCrypt.encrypt(uuid), uuidPath)
                        }
                    }

                    L.i("deviceId:$uuid")
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Returns before the dialog shows when the password is empty. The account is checked only
     * through the button's enabled state, which the keyboard Go action on the password field does
     * not go through.
     */
    private fun login() {
        val password = findViewById<PassWordEditText>(R.id.password_et).text.toString()
        L.i("--- ${BuildConfigHelper.url}")
        if (TextUtils.isEmpty(password)) {
            return
        }
        showLoadingDialog()
        // The password is encrypted on the main thread before launch, so the coroutine uses the
        // text as it was at submit time.
        val encrypt = AESCrypt.encrypt(password)
        launch(exceptionHandler) {
            try {
                val manager = DataManager.getInstance(this@LoginActivity)
                val loginResponRes = manager.loginByPassword(findViewById<EditText>(R.id.account_et).text.toString(), encrypt, "")
                // On any non-success code handleLoginResponse has already updated the hints or
                // navigated, so only the dialog is left to close.
                if (!handleLoginResponse(loginResponRes)) {
                    dismissLoadingDialog()
                    return@launch
                }
                UserHelper.getInstance().setUserId(loginResponRes.body?.userId)
                // Both requests run concurrently. The detail request reads the user id set on the
                // line above, so setUserId must come first.
                val result1 = async { DataManager.getInstance(this@LoginActivity).getPermissions() }
                val result2 = async { DataManager.getInstance(this@LoginActivity).getUserDetail(UserHelper.getInstance().userId, "userJob,userPersonnel") }
                val permissionResponse = result1.await()
                val userResponRes = result2.await()
                // A failed user detail ends the attempt even though tokens are already stored. A
                // failed permission reply only skips the permission and offline-table steps below.
                if (userResponRes.code != "0000" || userResponRes.body == null) {
                    dismissLoadingDialog()
                    toast("获取个人信息失败！登录失败")
                    return@launch
                }
                val userInfo = userResponRes.body
                if (userInfo != null) {
                    UserHelper.getInstance().setUserInfo(userInfo)
                    BusinessDataManager.onUserChanged()
                    CrashReport.putUserData(this@LoginActivity, "id", UserHelper.getInstance().userId)
                    CrashReport.putUserData(this@LoginActivity, "username", UserHelper.getInstance().userCode)
                }
                if (permissionResponse.code == "0000") {
                    permissionResponse.body?.let {
                        val cities = mutableListOf<String>()
                        val projects = mutableListOf<String>()
                        // City org codes and project codes are collected into two flat lists, and
                        // a null list adds nothing. For example, two cities and no project list
                        // give two cities and an empty projects list.
                        it.dataPermission?.run {
                            cityPermissions?.forEach { city ->
                                cities.add(city.orgCode)
                            }
                            proPermissions?.forEach { proData ->
                                projects.add(proData.projectCode)
                            }
                        }
                        // The raw permission body is also kept as JSON, next to what init
                        // receives.
                        AuthUtils.permissions = Gson().toJson(it)
                        AuthUtils.init(it.authResources, cities, projects)
                    }

                    // The offline table holds one row: it is emptied, then the current user's
                    // permission body is inserted, on the IO dispatcher.
                    withContext(Dispatchers.IO) {
                        val offlineModeBean = OfflineModeBean(UserHelper.getInstance().userId, null, null, permissionResponse.body)
                        val db = AppDatabaseHolder.getInstance(this@LoginActivity).offlineModeDao()
                        db.deleteAll()
                        db.insert(offlineModeBean)
                    }
                }
                // Skin mode is optional; a failure leaves Configuration.isNewYearSkinMode unchanged,
                // and a null body sets it to false.
                try {
                    val systemModuleResponRes = UserDataManager.getInstance(this@LoginActivity).getSystemSetting()
                    // Only the exact string "0" turns the skin on; any other value also sets
                    // false.
                    Configuration.isNewYearSkinMode = systemModuleResponRes.body?.isNewYearSkin == "0"
                } catch (e: Exception) {
                }

                // Five feature checks decide where to go. If none is granted, the user, the
                // sign-in helper and AuthUtils are reset and NullPermissionActivity opens;
                // otherwise MainActivity opens. In both cases this activity finishes.
                val hasCommand = FeaturesUtils.hasPermission(FeaturesEnum.Command)
                val hasProfile = FeaturesUtils.hasPermission(FeaturesEnum.Profile)
                val hasCollaboration = FeaturesUtils.hasPermission(FeaturesEnum.Collaboration)
                val hasHome = FeaturesUtils.hasPermission(FeaturesEnum.Home)
                val hasFind = FeaturesUtils.hasPermission(FeaturesEnum.Discover)


                dismissLoadingDialog()
                if (!hasCommand && !hasProfile && !hasCollaboration && !hasHome && !hasFind) {
                    UserHelper.getInstance().clearUser()
                    SignInUntilV2.getInstance(this@LoginActivity).reset()
                    AuthUtils.init(null)
                    startActivity(NullPermissionActivity::class.java)
                    finish()
                } else {
                    startActivity(MainActivity::class.java)
                    finish()
                }
            } catch (e: Exception) {
                // The crash report puts the typed account in its message and keeps the original
                // exception as cause; the password is not included.
                val stringBuilder = StringBuilder()
                val str = "登录日志收集：${findViewById<EditText>(R.id.account_et).text},"
                stringBuilder.append(str)
                CrashReport.postCatchedException(Exception(stringBuilder.toString(), e))
                dismissLoadingDialog()
                toast("登录失败")
            }
        }
    }

    /**
     * Called from init() each time the screen starts, so the previous session's tokens and cached
     * data are dropped before a new sign-in. The four preference keys are cleared at once. The ten
     * tables are emptied in a background coroutine, so they may still be clearing while the user
     * types.
     */
    private fun removeAllCookies() {
        SharePreHelper.getInstance().setTextData("_access_token", "")
        SharePreHelper.getInstance().setTextData("_refresh_token", "")
        SharePreHelper.getInstance().setTextData("_LtpaToken", "")
        SharePreHelper.getInstance().setTextData("proStageCode", "")
        launch {
            try {
                withContext(Dispatchers.Default) {
                    AppDatabaseHolder.getInstance(this@LoginActivity).run {
                        scanHistoryDao().deleteAll()
                        appDao().deleteAll()
                        documentDao().deleteAll()
                        courseDao().deleteAll()
                        rankDao().deleteAll()
                        officialDocumentDao().deleteAll()
                        searchHistoryDao().deleteAll()
                        clearableDao().deleteAll()
                        offlineModeDao().deleteAll()
                        bannerDao().deleteAll()
                    }
                }
            } catch (e: Exception) {
                L.i(e.toString())
            }
        }
        // The web cache clear and the web login flag reset have their own try/catch, so a failure
        // there leaves the table wipe alone.
        try {
            QbSdk.clearAllWebViewCache(this, true)
            TokensUtils.setYxtLogin(false)
        } catch (e: Exception) {
        }

    }

    /**
     * Starts with AuthUtils and the user cleared, so nothing from an earlier session is visible
     * until login() fills them again.
     */
    override fun init() {
        AuthUtils.init(null)
        UserHelper.getInstance().clearUser()
        with(findViewById<EditText>(R.id.account_et)) {
            // Assigning filters replaces any filters set in the layout, so emoji exclusion is the
            // only filter on each field.
            filters = arrayOf(EmojiExcludeFilter())
        }
        with(findViewById<PassWordEditText>(R.id.password_et)) {
            filters = arrayOf(EmojiExcludeFilter())
        }
        findViewById<EditText>(R.id.account_et).addTextChangedListener(textWatcher)
        findViewById<PassWordEditText>(R.id.password_et).addTextChangedListener(textWatcher)
        // Keyboard Go on the password field calls login() directly. Other actions return false, so
        // their default handling still applies.
        findViewById<PassWordEditText>(R.id.password_et).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_GO -> {
                    login()
                    true
                }
                else -> {
                    false
                }
            }
        }

        findViewById<Button>(R.id.login_btn).setOnClickListenerWithTrigger {
            login()
        }

        findViewById<TextView>(R.id.forget_password_tv).setOnClickListenerWithTrigger {
            startActivity(Intent(this@LoginActivity, FindPasswordActivity::class.java))
        }

        findViewById<TextView>(R.id.code_login_tv).setOnClickListenerWithTrigger {
            startActivity(Intent(this@LoginActivity, CodeLoginActivity::class.java))
        }
        with(findViewById<EditText>(R.id.account_et)) {
            // Places the cursor after any account text already in the field.
            setSelection(length())
        }
        // The permission request is made before the cleanup, but the device id step inside it
        // waits for the user's answer, while removeAllCookies() runs at once.
        requestPermissions()
        removeAllCookies()
    }
}
