package com.brireno.modulebase.base.mvp

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BasePresenter<V : IBaseView>(
    var mContext: Context,
    private val view: V) : IPresenter<V> {

    /**
     *  @desc : 持有 Disposable 的容器  
     */
    private val mCompositeDisposable = CompositeDisposable()

    /**
     * 将 Disposable 添加到 Cache 里
     */
    fun addDisposable(disposable: Disposable) {
        mCompositeDisposable.add(disposable)
    }

    /**
     * Cancel All Disposable In Cache
     */
    fun clear() {
        // clear() disposes what is held but keeps the container usable, so later addDisposable
        // calls still take effect.
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.clear()
        }
    }

    /**
     * when presenter detachView -> clear and kill all cache
     */
    fun detachView() {
        // This disposes rather than clears, so anything added afterwards is disposed at once and
        // the presenter cannot subscribe again.
        this.dispose()
    }

    /**
     * Kill All Disposable In Cache
     */

    fun dispose() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
    }
}
