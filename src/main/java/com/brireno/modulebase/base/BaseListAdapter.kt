/*
 * Paged RecyclerView adapter that fetches pages from the subclass's getObservable and keeps the
 * accumulated rows in mDatas. refresh resets to page 1 and replaces the list, while loadMore
 * requests currentPage and appends to it. Both go through loadData, whose callback updates the
 * rows, the total and the optional SmartRefreshLayout's load-more switch, then calls loadComplete.
 * Requests are registered with a CompositeDisposable that is cleared when the adapter leaves its
 * RecyclerView.
 */
package com.brireno.modulebase.base

import android.content.Context
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseListAdapter<T,  V : RecyclerView.ViewHolder> : RecyclerView.Adapter<V> {

    private val mCompositeDisposable by lazy { CompositeDisposable() }

    var mContext: Context

    var mDatas: MutableList<T> = ArrayList()

    var mTotalCount: Int  = 0
    /**
     * Replaced only when refresh or loadMore receives a non-null layout, so a null argument keeps
     * the previous one.
     */
    protected var smartRefreshLayout: SmartRefreshLayout? = null

    /**
     * The next page to request; it advances only after a page's rows are appended.
     */
    var currentPage = 1

    private var onLoadCompleteListener: OnLoadCompleteListener? = null

    constructor(context: Context) : super() {
        this.mContext = context
        // The first request starts during construction, so getObservable runs before the
        // subclass's own properties are initialized.
        refresh(null)
    }

    constructor(context: Context, refreshNow: Boolean) : super() {
        this.mContext = context
        if (refreshNow) {
            refresh(null)
        }
    }

    fun refresh(smartRefreshLayout: SmartRefreshLayout?) {
        if (smartRefreshLayout != null) {
            this.smartRefreshLayout = smartRefreshLayout
        }
        currentPage = 1
        loadData(true)
    }

    fun loadMore(smartRefreshLayout: SmartRefreshLayout?) {
        if (smartRefreshLayout != null) {
            this.smartRefreshLayout = smartRefreshLayout
        }
        loadData(false)
    }

    protected fun loadData(isRefresh: Boolean) {
        getObservable(currentPage)
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<ResponseModelPage<T>>>() {
                override fun success(data: ResponseModel<ResponseModelPage<T>>) {
                    // Only codes 0000 and 0 change the list; any other code leaves the rows
                    // untouched, but loadComplete still runs below.
                    if (data.code == "0000" || data.code == "0") {
                        mTotalCount = data.body?.total ?: 0
                        if (isRefresh) {
                            smartRefreshLayout?.setEnableLoadMore(true)
                            mDatas.clear()
                        }
                        // Example with total 25 and pages of 10: pages 1 to 3 append, giving 25
                        // rows and currentPage 4. An empty page 4 just turns load more off. A page
                        // 4 that has rows is dropped because 25 >= 25, which turns load more off
                        // and shows the no-more-data toast.
                        if (data.body?.records==null || data.body?.records?.isEmpty()!! || mDatas.size >= data.body?.total!!) {
                            smartRefreshLayout?.setEnableLoadMore(false)
                            if(data.body?.records!=null && data.body?.records?.isNotEmpty()!!){
                                Toast.makeText(mContext,"没有更多数据",Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            mDatas.addAll(data.body?.records!!)
                            currentPage++
                        }
                        notifyDataSetChanged()
                    }
                    loadComplete(isRefresh)
                }

                override fun failure(code: Int, message: String) {
                    loadComplete(isRefresh)
                }
            }).also { addDisposable(it) }
    }

    /**
     * Both the refresh and load-more indicators are stopped after 500 ms whichever operation ran,
     * and then the listener is told.
     */
    open fun loadComplete(isRefresh: Boolean) {
        smartRefreshLayout?.apply {
            finishRefresh(500)
            finishLoadMore(500)
        }
        onLoadCompleteListener?.onLoadComplete()
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // This calls clear rather than dispose, so pending requests stop but a later refresh can
        // still register new ones.
        clear()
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

    abstract fun getObservable(page: Int): Observable<ResponseModel<ResponseModelPage<T>>>

    fun setOnLoadCompleteListener(onLoadCompleteListener: OnLoadCompleteListener) {
        this.onLoadCompleteListener = onLoadCompleteListener
    }

    interface OnLoadCompleteListener {
        fun onLoadComplete()
    }
}
