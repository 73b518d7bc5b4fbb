/*
 * Signs a user in with a user name and password from the launching intent plus a verification code
 * typed on screen, then loads the user's profile and permissions before opening the next screen.
 * The submit button calls doLogin, which launches a coroutine that calls loginByPassword and
 * stores the returned tokens through handleLoginResponse. It then fetches permissions and user
 * detail in parallel. Profile data goes to UserHelper and the crash report; permissions go to
 * AuthUtils and replace the stored offline-mode record. Feature permissions then decide between
 * MainActivity and NullPermissionActivity, and every failure path dismisses the loading dialog.
 */
package com.brireno.oneapp.ui

import android.annotation.SuppressLint
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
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
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.until.SignInUntilV2
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.OfflineModeBean
import com.tencent.bugly.crashreport.CrashReport
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("Registered")
class CodeVerifyActivity : BaseActivity() {
    override fun getLayoutID() = R.layout.activity_msgverify

    override fun init() {
        // Both extras are read once here; if either is missing or empty, the submit button does
        // nothing.
        val userName = intent.extras?.getString("userName")
        val pwd = intent.extras?.getString("pwd")

        findViewById<ImageView>(ViewIds.back).setOnClickListenerWithTrigger {
            finish()
        }
        findViewById<Button>(ViewIds.submit).setOnClickListenerWithTrigger {
            if (userName.isNullOrEmpty() || pwd.isNullOrEmpty())
                return@setOnClickListenerWithTrigger
            doLogin(userName, pwd)
        }
    }

    /**
     * Returns true for code "0" or "0000" and false for any other code, without writing anything
     * in that case. On success, the tokens and user fields go to shared preferences only when the
     * body is present, so a success code with a null body still returns true but stores nothing.
     */
    private fun handleLoginResponse(models: ResponseModel<LoginResponseModel>): Boolean {
        if (models.code == "0" || models.code == "0000") {
            models.body?.let { login ->
                SharePreHelper.getInstance().setTextData("_access_token", login.access_token)
                SharePreHelper.getInstance().setTextData("_refresh_token", login.refresh_token)
                SharePreHelper.getInstance().setTextData("_user_id", login.userId)
                SharePreHelper.getInstance().setTextData("_user_code", login.userCode)
                SharePreHelper.getInstance().setTextData("_user_real_NAME", login.realName)
            }
            return true
        } else {
            return false
        }
    }

    private fun doLogin(userName: String, pwd: String) {
        val codeET = findViewById<EditText>(ViewIds.code)
        val code = codeET.text.toString().trim()
        // The code is trimmed first, so input of only spaces, such as "  ", counts as empty and
        // stops before any network call.
        if (code.isEmpty()) {
            toast("请输入验证码")
            return
        }

        // The inner try catches every Exception; exceptionHandler receives only throwables that
        // escape it.
        launch(exceptionHandler){
            try {
                val loginResponse = DataManager.getInstance(this@CodeVerifyActivity).loginByPassword(userName, pwd, code)
                // The user id is stored before the response code is checked, and getUserDetail
                // below reads it back from UserHelper, so this line must stay ahead of that call.
                UserHelper.getInstance().setUserId(loginResponse.body?.userId)
                if(!handleLoginResponse(loginResponse)){
                    dismissLoadingDialog()
                    toast("登录失败")
                    return@launch
                }
                // Both requests start before either is awaited, so they run concurrently; awaiting
                // permissions first does not delay the user detail request.
                val deferredPermission = async { DataManager.getInstance(this@CodeVerifyActivity).getPermissions() }
                val deferredUserDetail =
                    async { DataManager.getInstance(this@CodeVerifyActivity).getUserDetail(UserHelper.getInstance().userId, "userJob,userPersonnel") }
                val responsePermission = deferredPermission.await()
                val responseUserInfo = deferredUserDetail.await()

                // A failed profile fetch ends the login before any permission is applied, so
                // AuthUtils and the offline table are left untouched.
                if (responseUserInfo.code == "0000" && responseUserInfo.body != null) {
                    responseUserInfo.body?.let {
                        UserHelper.getInstance().setUserInfo(it)
                        BusinessDataManager.reset()
                        CrashReport.putUserData(this@CodeVerifyActivity, "id", UserHelper.getInstance().userId)
                        CrashReport.putUserData(this@CodeVerifyActivity, "username", UserHelper.getInstance().userCode)
                    }
                } else {
                    dismissLoadingDialog()
                    toast("获取个人信息失败！登录失败")
                    return@launch
                }

                // With any code other than "0000", no permissions from this response are stored,
                // yet the flow continues to the feature checks below.
                if (responsePermission.code == "0000") {
                    responsePermission.body?.let {
                        val cities = mutableListOf<String>()
                        val projects = mutableListOf<String>()
                        // Null permission lists leave cities or projects empty, and AuthUtils is
                        // then initialised with empty lists.
                        it.dataPermission?.cityPermissions?.forEach {
                            cities.add(it.orgCode)
                        }
                        it.dataPermission?.proPermissions?.forEach {
                            projects.add(it.projectCode)
                        }
                        AuthUtils.permissions = Gson().toJson(it)
                        AuthUtils.init(it.authResources, cities, projects)
                    }

                    // Clearing the offline-mode table before inserting leaves only this user's new
                    // record from this login. The work runs on the IO dispatcher, off the main
                    // thread.
                    withContext(Dispatchers.IO) {
                        val offlineModeBean = OfflineModeBean(
                            UserHelper.getInstance().userId, null, null,
                            responsePermission.body
                        )
                        AppDatabaseHolder.getInstance(this@CodeVerifyActivity).offlineModeDao().deleteAll()
                        AppDatabaseHolder.getInstance(this@CodeVerifyActivity).offlineModeDao().insert(offlineModeBean)
                    }
                }

                try {
                    UserDataManager.getInstance(this@CodeVerifyActivity).getSystemSetting()
                        .apply {
                            // The flag is true only when isNewYearSkin equals "0". A null body
                            // compares null with "0" and sets it to false.
                            Configuration.isNewYearSkinMode = body?.isNewYearSkin == "0"
                        }
                } catch (e: Exception) {
                    // The system setting is optional; a failure here does not stop the login
                }

                val hasCommand = FeaturesUtils.hasPermission(FeaturesEnum.Command)
                val hasProfile = FeaturesUtils.hasPermission(FeaturesEnum.Profile)
                val hasCollobration = FeaturesUtils.hasPermission(FeaturesEnum.Collaboration)
                val hasHome = FeaturesUtils.hasPermission(FeaturesEnum.Home)
                val hasDiscover = FeaturesUtils.hasPermission(FeaturesEnum.Discover)
                dismissLoadingDialog()
                // Only when all five features are denied does the login get undone: the user is
                // cleared, sign-in state is reset, AuthUtils is reset with null, and
                // NullPermissionActivity opens.
                if (!(hasCommand || hasProfile || hasCollobration || hasHome || hasDiscover)) {
                    UserHelper.getInstance().clearUser()
                    SignInUntilV2.getInstance(this@CodeVerifyActivity).reset()
                    AuthUtils.init(null)
                    startActivity(NullPermissionActivity::class.java)
                } else {
                    startActivity(MainActivity::class.java)
                }
                // Runs after either branch, so this screen is removed whether the user reaches
                // MainActivity or NullPermissionActivity.
                finish()
            } catch (e: Exception) {
                dismissLoadingDialog()
                toast("登录失败")
            }
        }
    }
    /**
     * Used as the coroutine's handler in doLogin. It only logs the throwable and dismisses the
     * loading dialog, with no toast, so the user sees no failure message on this path.
     */
    private val exceptionHandler = ExceptionHandler()
    private inner class ExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            L.i("Caught $exception")
            dismissLoadingDialog()
        }
    }
}
