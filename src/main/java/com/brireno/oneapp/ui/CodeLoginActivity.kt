/*
 * Runs an SMS-code login screen: one button requests a verification code, and another signs in
 * with the phone number and the code that was sent. After a code is sent, a worker thread counts
 * down 60 seconds and posts messages to a Handler, which updates the resend button. Login runs in
 * a coroutine in a fixed order. It signs in, stores the tokens, fetches permissions and user
 * details at the same time, then saves user info, auth state and an offline record. Finally it
 * opens either the main screen or the no-permission screen. A loading dialog is shown before each
 * request and dismissed on every exit path, including the coroutine exception handler.
 */
package com.brireno.oneapp.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.beans.LoginResponseModel
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.ClearEditText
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

/**
 * Relies on BaseActivity to call getLayoutID and init, and supplies the launch, loading-dialog and
 * addDisposable helpers used here.
 */
class CodeLoginActivity : BaseActivity() {
    /**
     * Handler(Callback) with no Looper binds to the looper of the thread that builds the activity,
     * so the countdown thread never touches views directly. The countdown thread sends what 1 with
     * the remaining seconds in arg1, which keeps the button disabled and shows the count. It sends
     * what 2 once at the end to re-enable the button and restore its label.
     */
    @SuppressLint("SetTextI18n")
    private val handler = Handler(Handler.Callback { msg ->
        // 1: 倒计时中, 2: 倒计时结束
        when (msg.what) {
            1 -> {
                val reSend = findViewById<TextView>(ViewIds.findGetCode)
                reSend.isEnabled = false
                val resend = findViewById<TextView>(ViewIds.findGetCode)
                resend.text = "重新获取(" + msg.arg1 + ")"
            }
            2 -> {
                val reSend = findViewById<TextView>(ViewIds.findGetCode)
                reSend.isEnabled = true
                val resend = findViewById<TextView>(ViewIds.findGetCode)
                resend.text = "获取验证码"
            }
        }
        // Returning true tells the Handler the message is consumed.
        true
    })

    /**
     * Both "0000" and "0" count as success. A null body skips saving the tokens but still returns
     * true. Any other code shows the server message and returns false, which makes login stop.
     */
    private fun handleLoginResponse(loginResponse: ResponseModel<LoginResponseModel>): Boolean {
        when (loginResponse.code) {
            "0000", "0" -> {
                loginResponse.body?.apply {
                    // The session values are written to shared preferences under fixed keys, one
                    // call per value.
                    SharePreHelper.getInstance().setTextData("_access_token", access_token)
                    SharePreHelper.getInstance().setTextData("_refresh_token", refresh_token)
                    SharePreHelper.getInstance().setTextData("_user_id", userId)
                    SharePreHelper.getInstance().setTextData("_user_code", userCode)
                    SharePreHelper.getInstance().setTextData("_user_real_NAME", realName)

                }
                return true
            }
            else -> {
                toast(this@CodeLoginActivity, "登录失败 ${loginResponse.message}")
                return false
            }
        }
    }

    /**
     * Shows the loading dialog, then sends the code request through Rx. The callback object is
     * both the subscriber and the disposable handed to addDisposable, so it can be disposed with
     * the screen.
     */
    private fun sendVerifyCode(mobile: String) {
        showLoadingDialog()
        val responseCallBack = object :
            ResponseCallBack<ResponseModel<Any>>() {
            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                findViewById<TextView>(ViewIds.findGetCode).isEnabled = true
                toast(this@CodeLoginActivity, message)
            }

            override fun success(t: ResponseModel<Any>) {
                dismissLoadingDialog()
                // The button is re-enabled here on every reply. On "0000" the first countdown
                // message arrives one second later and disables it again.
                findViewById<TextView>(ViewIds.findGetCode).isEnabled = true
                when (t.code) {
                    "0000" -> {
                        Thread(Runnable {
                            // The thread sleeps before it decrements, so messages carry 59 down to
                            // 0, one per second. After the 60th, what 2 restores the button.
                            var i = 60
                            while (i > 0) {
                                Thread.sleep(1000L)
                                i--
                                val message = handler.obtainMessage()
                                message.arg1 = i
                                message.what = 1
                                handler.sendMessage(message)
                            }
                            handler.sendEmptyMessage(2)
                        }).start()
                    }
                    else -> {
                        toast(this@CodeLoginActivity, t.message)
                    }
                }
            }
        }
        // The mobile number is sent as given. Length was checked in init only as at least 11
        // characters.
        DataManager.getInstance(this)
            .sendSmsCode(mobile)
            .compose(RxSchedulers.compose<ResponseModel<Any>>())
            .subscribe(responseCallBack)
        addDisposable(responseCallBack)
    }

    override fun getLayoutID(): Int
        = R.layout.activity_msglogin

    /**
     * Passed to launch so an exception that escapes the coroutine is logged and the dialog closed.
     */
    private val exceptionHandler: CoroutineExceptionHandler = CoroutineErrorHandler(this)

    /**
     * Reads and trims both fields. The phone must be exactly 11 characters and the code exactly 6,
     * so "138" or a 5-digit code stops here with a toast.
     */
    private fun login() {
        val phone = findViewById<ClearEditText>(ViewIds.findUserEdit).text.trim().toString()
        val code = findViewById<EditText>(ViewIds.findCodeEdit).text.trim().toString()

        if (phone.isEmpty() || phone.length != 11) {
            toast(this@CodeLoginActivity, "请输入正确手机号")
            return
        }
        if (code.isEmpty() || code.length != 6) {
            toast(this@CodeLoginActivity, "请输入正确验证码")
            return
        }
        showLoadingDialog()
        launch(exceptionHandler) {
            try {
                val dataManager = DataManager.getInstance(this@CodeLoginActivity)
                //登录
                val loginResponse = dataManager.loginBySms(phone, "mobile", code)
                // The user id is stored before the response code is checked, so a failed login can
                // still set it, possibly to null.
                UserHelper.getInstance().setUserId(loginResponse.body?.userId)

                if (!handleLoginResponse(loginResponse)) {
                    dismissLoadingDialog()
                    return@launch
                }

                // The two requests run at the same time. The user-detail call reads the user id
                // set above, so it must come after that line.
                val permissionsResponse = async {
                    DataManager.getInstance(this@CodeLoginActivity).getPermissions()
                }
                val userInfoResponse = async {
                    DataManager.getInstance(this@CodeLoginActivity).getUserDetail(
                        UserHelper.getInstance().userId,
                        "userJob,userPersonnel"
                    )
                }

                // Both results are awaited before either is checked. An exception from either one
                // goes to the outer catch.
                val permissionResponseData = permissionsResponse.await()
                val userInfoResponseData = userInfoResponse.await()

                //登录成功后获取个人信息
                if (userInfoResponseData.code != "0000" || userInfoResponseData.body == null) {
                    dismissLoadingDialog()
                    toast(this@CodeLoginActivity, "获取个人信息失败！登录失败")
                    return@launch
                }
                // BusinessDataManager.initialize runs only after setUserInfo, so it sees the new
                // user. The crash reporter gets the id and user code.
                userInfoResponseData.body?.let {
                    //保存个人信息
                    UserHelper.getInstance().setUserInfo(it)
                    BusinessDataManager.initialize()

                    //BUGLY保存用户数据
                    CrashReport.putUserData(this@CodeLoginActivity, "id", UserHelper.getInstance().userId)
                    CrashReport.putUserData(this@CodeLoginActivity, "username", UserHelper.getInstance().userCode)
                }


                // If the permission code is not "0000", AuthUtils setup and the offline-record
                // write are skipped, but login carries on.
                permissionResponseData.let { response ->

                    if (response.code != "0000") {
                        return@let
                    }

                    response.body?.let {
                        // Collects org codes from the city permissions and project codes from the
                        // project permissions. It passes them with authResources to
                        // AuthUtils.init, and keeps the whole body as JSON.
                        val city = mutableListOf<String>()
                        val company = mutableListOf<String>()

                        it.dataPermission?.cityPermissions?.forEach { cityPermission ->
                            city.add(cityPermission.orgCode)
                        }

                        it.dataPermission?.proPermissions?.forEach { proPermission ->
                            company.add(proPermission.projectCode)
                        }

                        AuthUtils.permissions = Gson().toJson(it)
                        AuthUtils.init(it.authResources, city, company)
                    }

                    // On the IO dispatcher the offline table is emptied and then one row is
                    // inserted for this user. Afterwards it holds only the latest login's
                    // permissions, or null if the body was null.
                    withContext(Dispatchers.IO) {
                        val offlineMode =
                            OfflineModeBean(UserHelper.getInstance().userId, null, null, permissionResponseData.body)
                        AppDatabaseHolder.getInstance(this@CodeLoginActivity)
                            .offlineModeDao().deleteAll()
                        AppDatabaseHolder.getInstance(this@CodeLoginActivity)
                            .offlineModeDao().insert(offlineMode)
                    }
                }
                // Errors here are swallowed. The new-year skin is on only when the field equals
                // "0", and a null body turns it off.
                try {
                    val systemResponse = UserDataManager.getInstance(this@CodeLoginActivity).getSystemSetting()
                    Configuration.isNewYearSkinMode = systemResponse.body?.isNewYearSkin == "0"
                } catch (e: Exception) {
                }

                // These checks read the AuthUtils state set above.
                val hasCommand = FeaturesUtils.hasPermission(FeaturesEnum.Command)
                val hasProfile = FeaturesUtils.hasPermission(FeaturesEnum.Profile)
                val hasCollaboration = FeaturesUtils.hasPermission(FeaturesEnum.Collaboration)
                val hasHome = FeaturesUtils.hasPermission(FeaturesEnum.Home)
                val hasDiscover = FeaturesUtils.hasPermission(FeaturesEnum.Discover)

                dismissLoadingDialog()
                // If all five features are missing, the user, the sign-in helper and the auth
                // state are reset before the no-permission screen opens. Either branch finishes
                // this activity.
                if (!hasCommand && !hasProfile && !hasCollaboration && !hasHome && !hasDiscover) {
                    UserHelper.getInstance().clearUser()
                    SignInUntilV2.getInstance(this@CodeLoginActivity).reset()
                    AuthUtils.init(null)
                    startActivity(NullPermissionActivity::class.java)
                    finish()
                } else {
                    startActivity(MainActivity::class.java)
                    finish()
                }

            } catch (e: Exception) {
                // Any failure from the network or database calls above ends here with a generic
                // failure toast.
                dismissLoadingDialog()
                toast(this@CodeLoginActivity, "登录失败")
            }

        }
    }

    /**
     * Wires the code button, the login button, the back button and the phone field's focus
     * behaviour.
     */
    override fun init() {
        setOnClickListenerWithTrigger(findViewById<TextView>(ViewIds.findGetCode)) {
            val mobile = findViewById<ClearEditText>(ViewIds.findUserEdit).editableText.trim().toString()
            // Only a length under 11 is rejected here. Longer input is sent, and login later
            // demands exactly 11.
            if (mobile.length < 11) {
                findViewById<TextInputLayout>(ViewIds.findTilPhone).error =
                    "请检查你的账号是否为11位数"
            } else {
                sendVerifyCode(mobile)
                // The button is disabled right after the request starts, so repeated taps do
                // nothing until the callback runs.
                findViewById<TextView>(ViewIds.findGetCode).isEnabled = false
            }

        }

        setOnClickListenerWithTrigger(findViewById<Button>(ViewIds.loginButton)) { login() }
        setOnClickListenerWithTrigger(findViewById<ImageView>(ViewIds.backButton)) { finish() }
        // Syncs ClearEditText's focus flag. On blur it hides the clear icon and flags an error
        // when the length is outside 6 to 13. On focus it shows the icon only for non-empty text
        // and clears the error within that range. For example, 5 characters show the error on
        // blur, and 11 clear it on refocus.
        findViewById<ClearEditText>(ViewIds.findUserEdit).setOnFocusChangeListener { view, b ->
            findViewById<ClearEditText>(ViewIds.findUserEdit).sethasFocus(b)
            if (!b) {
                findViewById<ClearEditText>(ViewIds.findUserEdit).setClearIconVisible(false)//失去焦点隐藏清除按钮
                val input = findViewById<ClearEditText>(ViewIds.findUserEdit).editableText
                if (6 > input.length || 13 < input.length) {
                    findViewById<TextInputLayout>(ViewIds.findTilPhone).error =
                        "请检查你的账号是否为11位数"
                    findViewById<TextInputLayout>(ViewIds.findTilPhone).isErrorEnabled = true
                }
            } else if (b) {
                findViewById<ClearEditText>(ViewIds.findUserEdit).setClearIconVisible(findViewById<ClearEditText>(ViewIds.findUserEdit).text.isNotEmpty())//获得焦点显示清除按钮
                val input = findViewById<ClearEditText>(ViewIds.findUserEdit).editableText
                if (6 <= input.length && 13 >= input.length) {
                    findViewById<TextInputLayout>(ViewIds.findTilPhone).isErrorEnabled = false
                }
            }

        }
    }

    /**
     * Registers under the CoroutineExceptionHandler key, so placing it in a launch context makes
     * the coroutines machinery call handleException.
     */
    private class CoroutineErrorHandler(private val activity: CodeLoginActivity) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            L.i("Caught $exception")
            activity.dismissLoadingDialog()
        }
    }

}
