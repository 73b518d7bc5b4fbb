/*
 * Decides what to do with the scanned text from the result extra, choosing one of three outcomes
 * in init. For a login QR code on the portal host, it shows the user's name and avatar, and
 * checkCode asks the server about the code and reveals the login button only if the check passes.
 * Tapping that button calls login to confirm. Any other text starting with http opens through the
 * WebProvider found by ARouter, and anything else shows resultErrorTv.
 */
package com.brireno.oneapp.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModelUnit
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.net.DataManager

class ScanResultActivity : BaseActivity() {

    companion object {
        /**
         * If the extra is missing, init falls back to an empty string, which matches neither
         * branch and shows the error view.
         */
        fun start(context: Context, result: String) {
            val intent = Intent(context, ScanResultActivity::class.java)
            intent.putExtra("result", result)
            context.startActivity(intent)
        }
    }

    /**
     * Shows the loading dialog, then dismisses it on every server answer and on failure. Code 0000
     * shows a toast and closes the screen, 1019 shows a toast and stays, and any other code only
     * dismisses the dialog.
     */
    private fun login(qrCode: String) {
        showLoadingDialog()
        var observable =
            DataManager
                .getInstance(this).loginByQrCode(qrCode,true)
                .compose(RxSchedulers.compose())

        class  CallBack: ResponseCallBack<ResponseModelUnit>(){
            override fun success(data: ResponseModelUnit) {
                if (data.code=="0000"){
                    toast(this@ScanResultActivity,"登录成功")
                    finish()
                }else if (data.code=="1019"){
                    toast(this@ScanResultActivity,"二维码已失效")
                }
                dismissLoadingDialog()
            }

            override fun failure(errorCode: Int, message: String) {
                dismissLoadingDialog()
            }
        }
        var callback=CallBack()
        observable.subscribeWith(callback)
        addDisposable(callback)
    }

    private fun checkCode(code: String) {
        var observable = DataManager
            .getInstance(this).getQrCodeInfo(code)
            .compose(RxSchedulers.compose())

        class  CallBack: ResponseCallBack<ResponseModelUnit>(){
            // No loading dialog is shown here, and loginTv is made visible only when the answer is
            // 0000.
            override fun success(data: ResponseModelUnit) {
                if (data.code=="0000"){
                    findViewById<TextView>(ViewIds.loginTv).visibility=View.VISIBLE
                }else if (data.code=="1019"){
                    toast(this@ScanResultActivity,"二维码已失效")
                }
            }

            override fun failure(errorCode: Int, message: String) {
                findViewById<TextView>(ViewIds.resultErrorTv).visibility=View.VISIBLE
            }
        }

        var cb= CallBack()
        observable.subscribeWith(cb)
        addDisposable(cb)
    }

    private fun isLoginQrCode(result: String): Boolean {
        val uri = Uri.parse(if (result.contains("://")) result else "http://$result")
        val host = uri.host?.lowercase() ?: return false
        // Accepts the host itself or any subdomain of it; the leading dot keeps a name like
        // xsso-portal.example from matching.
        if (host != "sso-portal.example" && !host.endsWith(".sso-portal.example")) {
            return false
        }
        // The query must begin with code=, and the first ? in the raw text must be the one in
        // ?code=, so the offset computed in init lands on the code.
        return uri.encodedQuery?.startsWith("code=") == true &&
                result.indexOf("?code=") == result.indexOf("?")
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_scan_result
    }

    override fun init() {
        setTitleBarBackEnable(findViewById<TitleBar>(ViewIds.title_bar))
        var result = intent.getStringExtra("result")?:""

        // Login QR code: the part after "?code=" is the code to confirm
        if (isLoginQrCode(result)) {
            findViewById<TextView>(ViewIds.resultErrorTv).visibility=View.GONE

            // 6 is the length of ?code=. For sso-portal.example/login?code=ab12 the marker is at
            // index 24, so s is 30 and s1 is ab12, which is everything after the marker.
            var s =result.indexOf("?code=")+6
            var s1=result.substring(s)
            findViewById<TextView>(ViewIds.loginTv).setOnClickListenerWithTrigger {
                login(s1)
            }

            findViewById<RelativeLayout>(ViewIds.successLt).visibility=View.VISIBLE
            findViewById<TextView>(ViewIds.nameTv).text=UserHelper.getInstance().name
            var imgUrl = UserHelper.getInstance().userAvatar
            GlideImageLoader.displayCircleImage(this,imgUrl,findViewById<ImageView>(ViewIds.avatarIv),R.mipmap.common_ic_profile_avatar_default)

            checkCode(s1)
        } else if (result.startsWith("http")){
            var navigation = ARouter.getInstance().navigation(WebProvider::class.java)
            // If no WebProvider is registered, navigation is null and nothing opens, but the
            // activity still finishes.
            navigation?.jumpToWeb(this,"",result)
            finish()
        }else {
            findViewById<TextView>(ViewIds.resultErrorTv).visibility=View.VISIBLE
            findViewById<RelativeLayout>(ViewIds.successLt).visibility=View.GONE
        }


    }


}
