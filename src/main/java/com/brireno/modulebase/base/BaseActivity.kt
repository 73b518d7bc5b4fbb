/*
 * Base screen for activities: on creation it either hands off through the router and finishes, or
 * inflates the subclass layout, applies the transparent light status bar and calls init. It owns a
 * main-thread coroutine scope and an RxJava CompositeDisposable, and onDestroy ends both, so
 * coroutines launched on it and subscriptions passed to addDisposable stop with the screen. One
 * lazily created loading dialog is reused across show and dismiss calls, and cancelling it clears
 * subscriptions and finishes the activity.
 */
package com.brireno.modulebase.base

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.R
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.view.LoadingFragmentDialog
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulerouter.provider.HomeProvider
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseActivity : AppCompatActivity(),CoroutineScope {

    /**
     * MainScope runs on the main dispatcher with a supervisor job, so one failed child coroutine
     * does not cancel its siblings; the whole scope is cancelled in onDestroy.
     */
    private val coroutineScope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext



    /**
     * Copied in onCreate before init runs, so subclasses can read the restored state from init; it
     * stays null on a first launch and when the redirect branch is taken.
     */
    protected var savedInstanceState: Bundle? = null

    abstract fun getLayoutID(): Int

    private val mCompositeDisposable by lazy { CompositeDisposable() }

    private var mLoadingDialog: LoadingFragmentDialog? = null

    /**
     * 页面跳转
     */
    protected fun startActivity(clazz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(this, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * 页面跳转
     */
    protected fun startActivityForResult(clazz: Class<*>, bundle: Bundle? = null, requestCode: Int) {
        val intent = Intent(this, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * 设置返回键有用
     */
    fun setTitleBarBackEnable(titleBar: TitleBar) {
        titleBar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })
    }

    open fun setStatusBar() {
        //设置全透明状态栏
        StatusBarUtils.setTransparent(this)
        //设置亮色状态栏
        StatusBarUtils.setLightMode(this)
    }

    abstract fun init()

    /**
     * 初始化订阅事件
     */
    fun addDisposable(disposable: Disposable?) {
        if (disposable != null) {
            mCompositeDisposable.add(disposable)
        }
    }

    /**
     * 清空订阅事件
     */
    fun clear() {
        // clear disposes every current subscription but keeps the container usable, so later
        // addDisposable calls still take effect.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear()
        }
    }

    /**
     * 解除订阅事件
     */
    private fun dispose() {
        // After dispose, the container disposes anything added later at once, so this runs only
        // from onDestroy.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
        dispose()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the status equals 1, the layout, status bar and init are all skipped and the screen
        // hands off through the router with a fade, then finishes; state that subclasses set up in
        // init never exists on this path.
        if(AppUtils.getAppStatus()==1){
            ARouter.getInstance().navigation(HomeProvider::class.java)?.openHomeMine(this)
            overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
            finish()
        }else{
            this.savedInstanceState = savedInstanceState
            setContentView(getLayoutID())
            setStatusBar()
            init()
        }
    }



    /**
     * 显示加载等待框
     */
    fun showLoadingDialog() {
        val fm = supportFragmentManager
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingFragmentDialog()
            mLoadingDialog?.setOnCancelListener(object : LoadingFragmentDialog.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    clear()
                    finish()
                }
            })
        }
        try {
            mLoadingDialog?.showDialog(fm, "loading")
        } catch (e: Exception) {
        }
    }

    /**
     * 关闭加载等待框
     */
    fun dismissLoadingDialog() {
        // Only a dialog that has been added is dismissed; calling this before any show, or after
        // the dialog was removed, does nothing.
        if (mLoadingDialog == null || !mLoadingDialog!!.isAdded) {
            return
        }
        if (mLoadingDialog == null || mLoadingDialog!!.isDetached) return
        try {
            mLoadingDialog!!.dismiss()
        } catch (e: Exception) {
        }
    }
}
