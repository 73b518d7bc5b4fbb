/*
 * Base fragment that takes its presenter from the subclass through getPresenter during initView,
 * then detaches it and drops the reference in onDestroy.
 */
package com.brireno.modulebase.base

import com.brireno.modulebase.base.mvp.BasePresenter
import com.brireno.modulebase.base.mvp.IBaseView

abstract class BaseMVPFragment<V : IBaseView, P : BasePresenter<V>> : BaseFragment() {

    protected var mPresenter: P? = null
    override fun initView() {
        this.mPresenter = getPresenter()
    }

    abstract fun getPresenter(): P?

    override fun onDestroy() {
        super.onDestroy()
        // getPresenter may return null, so detaching happens only when a presenter was created.
        if (mPresenter != null) {
            mPresenter?.detachView()
            mPresenter = null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
