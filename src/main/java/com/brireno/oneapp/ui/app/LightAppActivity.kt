/*
 * Looks up a stored light app by the resourceCode extra on the IO dispatcher, opens its local file
 * in the WebProvider page found through ARouter, then finishes itself whether or not anything was
 * opened.
 */
package com.brireno.oneapp.ui.app

import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.data.LightApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * 按 resourceCode 打开本地小应用，然后关闭自身
 */
class LightAppActivity : BaseActivity(), CoroutineScope by MainScope() {

    override fun getLayoutID() = R.layout.activity_notify_message

    override fun init() {
        val resourceCode = intent.getStringExtra("resourceCode")
        this.launch {
            val app = try {
                withContext(Dispatchers.IO) {
                    // A missing extra makes the !! throw inside this block; that, like any
                    // database error, reaches the catch below, which finishes without opening
                    // anything.
                    AppDatabaseHolder.getInstance(this@LightAppActivity).lightAppDao().findById(resourceCode!!)
                }
            } catch (e: Exception) {
                finish(); return@launch
            }
            try {
                app?.let {
                    val path = app.path
                    // A null row or a path with no file on disk skips navigation silently, and the
                    // page still closes.
                    if (File(path).exists()) {
                        ARouter.getInstance().navigation(WebProvider::class.java)
                            ?.jumpToWeb(this@LightAppActivity, app.appName, "file://$path")
                    }
                }
            } catch (e: Exception) {
                // 打开失败时同样关闭页面
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope so that a lookup still running stops once the activity is gone.
        cancel()
    }

}
