/*
 * Shows a splash ad taken from the local banner database, then moves on to MainActivity. init
 * starts the database read, wires the skip button and posts the first countdown message. The
 * handler steps through messages 0, 1 and 2, and message 1 opens the main screen. Tapping the ad
 * stops the countdown and either opens a web page or fetches tokens and launches an app. onDestroy
 * cancels the activity's coroutines, pending messages and any Lottie loader.
 */
package com.brireno.oneapp.ui

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleweb.beans.Token
import com.brireno.moduleweb.ui.TokensUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.BannerBean
import com.brireno.oneapp.ui.app.AppLauncher
import com.brireno.oneapp.upgrade.LottieFileLoader
import kotlinx.android.synthetic.main.activity_ad.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AdActivity : BaseActivity() {

    private var fileImage: LottieFileLoader? = null

    //跳过按钮倒计时：0 -> 2s，1 -> 1s 并进入首页，2 -> 隐藏
    @SuppressLint("HandlerLeak")
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                0 -> {
                    // Message 0 arrives one second after init; it queues message 1 one second
                    // later, so the main screen opens about two seconds in.
                    this.sendEmptyMessageDelayed(1, 1000)
                    ignoreTv.text = "跳过 2s"
                }
                1 -> {
                    this.sendEmptyMessageDelayed(2, 800)
                    ignoreTv.text = "跳过 1s"
                    // Disabling the button keeps a skip tap from calling goToMain again while the
                    // activity is finishing.
                    ignoreTv.isEnabled = false
                    goToMain()
                }
                2 -> {
                    ignoreTv.visibility = View.GONE
                }
            }
        }
    }


    private fun getBannersFromDB() {
        launch {
            val data = withContext(Dispatchers.IO) {
                val dao = AppDatabaseHolder.getInstance(this@AdActivity).bannerDao()
                dao.getAll()
            }
            // Only the first record's first APP_HP_QD entry is used; an empty table or list leaves
            // the ad blank while the countdown runs on.
            if (!data.isNullOrEmpty() && !data[0].APP_HP_QD.isNullOrEmpty()) {
                val b = data[0].APP_HP_QD!![0]
                showAd(b)
                adIv.setOnClickListenerWithTrigger {
                    //加载H5
                    if (b.appType == 0) {
                        val url = b.url
                        if (!url.isNullOrEmpty()) {
                            val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                            provider?.jumpToWeb(this@AdActivity, b.title, b.url!!)
                            adIv.isEnabled = false
                            // Clearing the messages stops the countdown from opening MainActivity
                            // on top of the web page.
                            handler.removeCallbacksAndMessages(null)
                        }
                    } else {
                        if (b.infoAndVersionVo != null) {
                            // getTokens clears the pending countdown itself before its network
                            // call.
                            adIv.isEnabled = false
                            getTokens(b)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches tokens before opening the tapped banner; a non-success response code or any
     * exception falls back to MainActivity.
     */
    private fun getTokens(e: BannerBean) {
        launch {
            try {
                handler.removeCallbacksAndMessages(null)
                val model = DataManager.getInstance(this@AdActivity).getTokens()
                if (model.code == "0000") {
                    val token = model.body as Token?
                    if (token != null) {
                        TokensUtils.setTokens(token)
                        // The Ltpa token for a fixed host is kept in shared preferences under
                        // "_LtpaToken" for later reads.
                        SharePreHelper.getInstance().setTextData("_LtpaToken", TokensUtils.getLtpaToken("http://oa.corp.example"))
                        //加载H5
                        if (e.appType == 0) {
                            val url = e.url
                            if (!url.isNullOrEmpty()) {
                                val provider = ARouter.getInstance().navigation(WebProvider::class.java)
                                provider?.jumpToWeb(this@AdActivity, e.title, e.url!!)
                            }
                        } else {
                            //加载应用
                            if (e.infoAndVersionVo != null) {
                                AppLauncher.openApp(this@AdActivity,e.infoAndVersionVo!!)
                            } else {
                                startActivity(MainActivity::class.java)
                                finish()
                            }
                        }
                    }
                } else {
                    startActivity(MainActivity::class.java)
                    finish()
                }
            } catch (e: Exception) {
                startActivity(MainActivity::class.java)
                finish()
            }

        }
    }

    private fun goToMain() {
        startActivity(MainActivity::class.java)
        finish()
        overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
    }

    /**
     * adType 0 loads b.image through Glide; any other value plays a Lottie file whose path was
     * saved earlier under "_ad_path".
     */
    private fun showAd(b: BannerBean) {
        if (b.adType == 0) {
            if (b.image.isNotEmpty()) {
                GlideImageLoader.displayImage(this, b.image, adIv)
            }
        } else {
            val ad_path = SharePreHelper.getInstance().getTextData("_ad_path")
            showCachedAd(ad_path)
        }
    }

    private fun showCachedAd(ad_path: String?) {
        try {
            // A null path makes File throw, which the catch below absorbs, so the ad area just
            // stays empty.
            val file = File(ad_path)
            if (file.exists()) {
                fileImage = LottieFileLoader(this, file)
                // With Int.MAX_VALUE repeats the animation keeps looping until onDestroy cancels
                // the loader.
                fileImage?.setRepeatCount(Int.MAX_VALUE)
                fileImage?.loadInto(adIv)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun getLayoutID(): Int {
        return R.layout.activity_ad
    }

    override fun init() {
        // mutate gives this view its own drawable state, so alpha 80 out of 255 does not change
        // other views sharing the background.
        ignoreTv.background.mutate().alpha = 80

        getBannersFromDB()

        ignoreTv.setOnClickListenerWithTrigger {
            handler.removeCallbacksAndMessages(null)
            goToMain()
        }
        // Starts the countdown; without this post the activity only leaves through a skip or ad
        // tap.
        handler.sendEmptyMessageDelayed(0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
        handler.removeCallbacksAndMessages(null)
        fileImage?.cancel()
    }

    /**
     * Returning here from the web page or a launched app goes straight to MainActivity rather than
     * showing the ad again.
     */
    override fun onRestart() {
        super.onRestart()
        startActivity(MainActivity::class.java)
        finish()
    }

    override fun setStatusBar() {
        StatusBarUtils.setTransparentForImageView(this, null)
    }
}
