/*
 * Base fragment that inflates the subclass layout in onCreateView and then calls initView from
 * onActivityCreated, once the view exists and the host activity has been created. Like the base
 * activity, it owns a main-thread coroutine scope and a CompositeDisposable, and it ends both in
 * onDestroy rather than onDestroyView, so work can outlive the view while the fragment instance
 * stays. Its reusable loading dialog can show an optional message, and cancelling it only clears
 * subscriptions without leaving the screen.
 */
package com.brireno.modulebase.base

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.view.LoadingFragmentDialog
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

abstract class BaseFragment : Fragment(), CoroutineScope {

    private val coroutineScope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext


    abstract fun getLayoutID(): Int

    abstract fun initView()

    private val mCompositeDisposable by lazy { CompositeDisposable() }

    private var mLoadingDialog: LoadingFragmentDialog? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Running here rather than in onCreateView lets initView look up views in the layout that
        // has already been returned.
        initView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        L.i("--- onCreateView")
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutID(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        coroutineScope.cancel()
        dispose()
    }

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
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear()
        }
    }

    /**
     * 解除订阅事件
     */
    private fun dispose() {
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose()
        }
    }

    /**
     * 显示加载等待框
     */
    fun showLoadingDialog(msg:String?=null) {
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingFragmentDialog()
            mLoadingDialog?.setOnCancelListener(object : LoadingFragmentDialog.OnCancelListener {
                override fun onCancel(dialog: DialogInterface) {
                    clear()
                }
            })
        }
        try {
            // fragmentManager is null while the fragment is detached; the exception that follows
            // is caught, so the call then shows nothing.
            mLoadingDialog?.showDialog(fragmentManager!!, "loading",msg)
        } catch (e: Exception) {
        }
    }

    /**
     * 关闭加载等待框
     */
    fun dismissLoadingDialog() {
        // Only a dialog that exists and is not detached is dismissed; exceptions thrown by dismiss
        // are ignored.
        if (mLoadingDialog == null || mLoadingDialog?.isDetached!!) return
        try {
            mLoadingDialog?.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * 页面跳转
     */
    fun startActivity(clazz: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(activity, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * 页面跳转
     */
    fun startActivityForResult(clazz: Class<*>, bundle: Bundle? = null, requestCode: Int) {
        val intent = Intent(activity, clazz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(intent, requestCode)
    }
}
