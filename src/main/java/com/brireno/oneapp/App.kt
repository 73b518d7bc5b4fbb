/*
 * At startup the application initializes crash reporting, analytics, routing, push, preferences,
 * refresh-layout defaults and the X5 web core, then observes the process lifecycle. Process resume
 * and stop update the static foreground flag and forward to the optional autoSign unit. On stop,
 * it also cancels coroutines launched in this scope. A logout requested through setLoggingOut is
 * deferred to the next process resume, where it is posted on RxBus once. INSTANCE is assigned in
 * onCreate, so getInstance must not be called earlier.
 */
package com.brireno.oneapp

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.brireno.modulebase.push.PushPlatform
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.rx.RxBus
import com.brireno.oneapp.upgrade.AutoSignUnit
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren

class App : MultiDexApplication(), LifecycleObserver, CoroutineScope{

    /**
     * onStop cancels only this scope's children, not the scope itself, so coroutines launched
     * after returning to foreground still run.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Assigned from outside this class; while null, the lifecycle handlers skip it.
     */
    var autoSign: AutoSignUnit?= null

    override fun onCreate() {
        super.onCreate()
        AppUtils.setAppStatus(1)
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        StatService.autoTrace(this, true, false)
        BuildConfigHelper.init("https://api.example/")
        // Reading INSTANCE before this line throws, since a lateinit property has no value until
        // assigned.
        INSTANCE = this
        ARouter.init(this)
        PushPlatform.init(this)
        SharePreHelper.getInstance().initialize(this)
        initSmartRefresh()
        initX5Environment()
        // The observer is registered last, so lifecycle callbacks reach this object only after all
        // setup above has run.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        foreground = true
        // The flag is cleared before posting, so each logout request produces exactly one event.
        if (loggingOut) {
            loggingOut = false
            RxBus.post("cn.nhdc.oneapp.logout")
        }
        autoSign?.onAppResumed()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        foreground = false
        autoSign?.onAppStopped()
        coroutineContext.cancelChildren()
    }

    private fun initX5Environment() {
        val map = HashMap<String, Any>()
        // These TBS settings are applied before initX5Environment starts, so they take effect for
        // this initialization.
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
        QbSdk.initX5Environment(applicationContext, object: QbSdk.PreInitCallback{
            override fun onViewInitFinished(isX5Core: Boolean) {
                L.i("onViewInitFinished $isX5Core")
            }

            override fun onCoreInitFinished() {
                L.i("onCoreInitFinished")
            }
        })
    }



    /**
     * These creators supply the header and footer for SmartRefreshLayout instances created
     * afterwards that do not set their own.
     */
    private fun initSmartRefresh() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(RefreshHeaderCreator)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(RefreshFooterCreator)
    }


    private object RefreshHeaderCreator : DefaultRefreshHeaderCreator {
        override fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader {
            // Sets the layout's primary (background) color and accent color before the header is
            // built.
            layout.setPrimaryColorsId(
                R.color.common_color_F5F5F5,
                R.color.common_colorPrimaryBlack
            )
            return ClassicsHeader(context)
        }
    }

    private object RefreshFooterCreator : DefaultRefreshFooterCreator {
        override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            return ClassicsFooter(context).apply {
                setDrawableSize(20f)
            }
        }
    }

    companion object {

        /**
         * Process-wide state, true until the first ON_STOP and written only by onResume and
         * onStop.
         */
        var foreground = true

        lateinit var INSTANCE: App

        /**
         * Renaming the generated setter avoids a JVM signature clash with the explicit
         * setLoggingOut(Boolean) function below.
         */
        @set:JvmName("loggingOutValue")
        var loggingOut = false

        fun getInstance() = INSTANCE

        fun isForeground() = foreground

        fun isLoggingOut() = loggingOut

        fun setLoggingOut(value: Boolean) {
            loggingOut = value
        }
    }
}
