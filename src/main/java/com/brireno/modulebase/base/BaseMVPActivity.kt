/*
 * Activity base that obtains its presenter in init and detaches and drops it in onDestroy after
 * the base teardown; subclasses overriding init must call super.
 */
package com.brireno.modulebase.base

import com.brireno.modulebase.base.mvp.BasePresenter
import com.brireno.modulebase.base.mvp.IBaseView

abstract class BaseMVPActivity<V : IBaseView, P : BasePresenter<V>?> : BaseActivity() {

    protected var mPresenter: P? = null

    abstract fun getPresenter(): P

    override fun init() {
        mPresenter = getPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mPresenter != null) {
            mPresenter!!.detachView()
            mPresenter = null
        }
    }
}
