/*
 * Settings screen that wires each row of its layout to an action: toggling push notifications on
 * the server, clearing the cache, checking for an app update, changing the password, opening
 * further settings or schedule authorization, and logging out. Each server call shows the base
 * loading dialog first and dismisses it from every result branch. Logout clears the stored token,
 * user, auto-sign value and auth state, then hands off to the home screen and finishes this one.
 */
package com.brireno.oneapp.ui

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.LoadingFragmentDialog
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.moduleuser.data.UserDataManager
import com.brireno.moduleuser.ui.activity.profile.ScheduleAuthorizeActivity
import com.brireno.moduleuser.ui.activity.synergy.setting.UserSettingActivity
import com.brireno.oneapp.App
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.upgrade.AppUpdateManager
import kotlinx.coroutines.launch

class SettingActivity : BaseActivity() {

    /**
     * Runs in a coroutine and shows the loading dialog before fetching system settings. Only a
     * code of "0000" with a non-null body opens the update dialog for its appVersion. Any other
     * code or a null body just dismisses the loading dialog with no message. An exception also
     * dismisses it, so the dialog does not stay up after a failed request.
     */
    private fun checkApp() {
        launch {
            showLoadingDialog()
            try {
                val systemSetting = UserDataManager.getInstance(this@SettingActivity).getSystemSetting()
                if (systemSetting.code == "0000") {
                    val version = systemSetting.body
                    if (version != null) {
                        val updateManager = AppUpdateManager(this@SettingActivity, version.appVersion)
                        updateManager.setListener(object : AppUpdateManager.UpdateListener {
                            // Closing the update dialog also finishes this settings screen.
                            override fun onDismiss() {
                                finish()
                            }
                        })
                        updateManager.showUpdateDialog()
                    }
                }
                dismissLoadingDialog()
            } catch (e: Exception) {
                dismissLoadingDialog()
                e.printStackTrace()
            }
        }
    }

    /**
     * Uses the displayed size text as the cache state: if it already reads "0M", it reports
     * success without clearing anything. Otherwise the cache is cleared at once, and the loading
     * dialog stays up for a fixed one second before the size label is reset.
     */
    private fun clearCache() {
        val cacheSize = findViewById<TextView>(ViewIds.cacheTv)
        if (cacheSize.text == "0M") {
            toast(this,"缓存清除成功")
            return
        }
        AppUtils.clearCache(this)
        val dialog = LoadingFragmentDialog()
        dialog.setOnCancelListener(object : LoadingFragmentDialog.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                clear()
            }
        })
        dialog.showDialog(supportFragmentManager, "loading", "清除缓存中...")
        // Posting on a view runs the reset on the main thread after 1000 ms. The isDetached check
        // skips dismissing a dialog that is no longer attached.
        findViewById<TextView>(ViewIds.clearCacheBtn).postDelayed({
            val size = findViewById<TextView>(ViewIds.cacheTv)
            size.text = "0M"
            toast(this, "缓存清除成功")
            if (!dialog.isDetached)
                dialog.dismiss()
        }, 1000)
    }

    /**
     * Both the success and failure callbacks end the session locally, so the user is logged out
     * even when the server request fails.
     */
    private fun logout() {
        showLoadingDialog()
        val callback = object : ResponseCallBack<ResponseModelUnit>() {
            override fun success(data: ResponseModelUnit) {
                dismissLoadingDialog()
                clearSessionAndExit()
            }

            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                clearSessionAndExit()
            }
        }
        DataManager.getInstance(this).logout()
            .compose(RxSchedulers.compose())
            .subscribe(callback)
        // Passes the callback to addDisposable so that the base activity tracks this subscription.
        addDisposable(callback)
    }

    /**
     * The token, user, auto-sign value and auth state are cleared before navigating, so the home
     * screen opens with no session. If no HomeProvider is found, the safe call skips navigation
     * and the screen still finishes.
     */
    private fun clearSessionAndExit() {
        SharePreHelper.getInstance().setTextData("_access_token", "")
        UserHelper.getInstance().clearUser()
        App.getInstance().autoSign = null
        AuthUtils.init(null)
        ARouter.getInstance().navigation(HomeProvider::class.java)?.openHomeOrder(this@SettingActivity)
        finish()
        // Called after finish() so that the fade animations replace the default closing
        // transition.
        overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_setting_layout;
    }

    /**
     * Runs after the hz check in init, so the ProfileAuthorization permission decides the
     * authorize row's final visibility.
     */
    private fun updateAuthorizeVisibility() {
        if (FeaturesUtils.hasPermission(FeaturesEnum.ProfileAuthorization)) {
            findViewById<RelativeLayout>(ViewIds.authorizeRl).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(ViewIds.authorizeRl).visibility = View.GONE
        }
    }

    /**
     * Only the right-hand confirm action triggers logout; no action is set here for cancel.
     */
    private fun showLogoutConfirm() {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("是否确认退出？")
        builder.setOnRightAction {
            logout()
        }
        builder.setConfirmLabel("确认")
        builder.setCancelLabel("取消")
        builder.create().show()
    }

    /**
     * Sends the new value along with the stored user code. The local preference is updated only
     * when the server replies "0000". A failure shows an error toast and leaves the preference
     * unchanged, and a reply with any other code only dismisses the dialog.
     */
    private fun setMessageNotify(value: Boolean) {
        showLoadingDialog()
        val userCode = SharePreHelper.getInstance().getTextData("_user_code")
        val callback = object : ResponseCallBack<ResponseModelUnit>() {
            override fun success(data: ResponseModelUnit) {
                dismissLoadingDialog()
                if (TextUtils.equals(data.code, "0000")) {
                    SharePreHelper.getInstance().setBooleanData("_setting_message_notify", value)
                    toast(this@SettingActivity, "设置成功")
                }
            }

            override fun failure(code: Int, message: String) {
                dismissLoadingDialog()
                toast(this@SettingActivity, "设置失败")
            }
        }
        DataManager.getInstance(this).updatePushSetting(userCode, value)
            .compose(RxSchedulers.compose())
            .subscribe(callback)
        addDisposable(callback)
    }


    override fun init() {
        // hz stays false when there is no user or no job, which keeps the user-setting and
        // authorize rows visible.
        var hz = false
        val userInfo = UserHelper.getInstance().userInfo
        val userJob = userInfo?.userJob
        if (userJob != null) {
            hz = userJob.isHz
        }
        if (hz) {
            findViewById<RelativeLayout>(ViewIds.settingRl).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.authorizeRl).visibility = View.GONE
        }
        updateAuthorizeVisibility()
        // Notifications default to on when no value has been saved yet.
        val switchValue = SharePreHelper.getInstance().getBooleanData("_setting_message_notify", true)
        val switchBtn = findViewById<Switch>(ViewIds.switchBtn)
        // Set before the change listener is attached, so restoring the saved value does not send
        // an update request.
        switchBtn.isChecked = switchValue
        findViewById<TitleBar>(ViewIds.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })
        findViewById<TextView>(ViewIds.logoutBtn).setOnClickListenerWithTrigger {
            showLogoutConfirm()
        }
        switchBtn.setOnCheckedChangeListener { _, isChecked ->
            setMessageNotify(isChecked)
        }
        findViewById<RelativeLayout>(ViewIds.passwordRl).setOnClickListenerWithTrigger {
            startActivity(Intent(this, UpDatePswActivity::class.java))
        }
        findViewById<TextView>(ViewIds.clearCacheBtn).setOnClickListenerWithTrigger {
            clearCache()
        }
        // Fills in the cache size label that clearCache later compares against "0M".
        findViewById<TextView>(ViewIds.cacheTv).text = AppUtils.getCacheSize(this)
        findViewById<RelativeLayout>(ViewIds.settingRl).setOnClickListenerWithTrigger {
            UserSettingActivity.start(this)
        }
        findViewById<TextView>(ViewIds.checkAppBtn).setOnClickListenerWithTrigger {
            checkApp()
        }
        findViewById<RelativeLayout>(ViewIds.authorizeRl).setOnClickListenerWithTrigger {
            startActivity(ScheduleAuthorizeActivity::class.java)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
