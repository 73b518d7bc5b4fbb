/*
 * Shows a paged list of browsing records with pull-to-refresh and load-more, and opens a record's
 * detail screen on tap. The page field tracks the page last requested: init loads page 1,
 * load-more increments it, and refresh resets it to 1, each followed by loadPage. The callback
 * ends the matching refresh or load-more animation, switches between the empty-state text and the
 * list, and hands records to showRecords. showRecords creates the adapter on the first result and
 * appends later pages. A failed load-more rolls page back, so the next attempt requests the same
 * page again.
 */
package com.brireno.moduletravel.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.travel.IdRes
import app.travel.LayoutIds
import app.travel.adapter.SearchResultAdapter
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.SearchData
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class BrowsingActivity : BaseActivity() {
    private var adapter: SearchResultAdapter? = null
    private var page = 1


    /**
     * Picks which animation to end from the current page field, not from the request's page: 1
     * ends a refresh, and anything higher ends a load-more.
     */
    private fun stopRefreshing() {
        if (page == 1) {
            findViewById<CustomSmartRefreshLayout>(IdRes.refreshLayout).finishRefresh()
        } else {
            findViewById<CustomSmartRefreshLayout>(IdRes.refreshLayout).finishLoadMore()
        }
    }

    /**
     * pageStr is the page this request asked for; the callback keeps it so it can be compared with
     * page when the response arrives.
     */
    private fun loadPage(pageStr:Int) {
        showLoadingDialog()
        val callBack = object : ResponseCallBack<ResponseModel<ResponseModelPage<SearchData>>>() {
            override fun failure(code: Int, message: String) {
                L.i("--- $code $message")
                dismissLoadingDialog()
                stopRefreshing()
                // Rolls back only a failed later page that is still the latest request. Example:
                // load-more raises page to 3, the call fails, page returns to 2, and the next
                // load-more asks for 3 again.
                if (pageStr > 1 && pageStr == page) page--
            }

            override fun success(data: ResponseModel<ResponseModelPage<SearchData>>) {
                stopRefreshing()
                dismissLoadingDialog()
                // Any other code, or a null body or record list, leaves the list and the
                // empty-state views as they were.
                if (data.code == "0000") {
                    data.body?.records?.let {
                        // The empty-state text replaces the list only when the first page comes
                        // back with no records; an empty later page keeps the list visible.
                        if (it.isEmpty() && page == 1) {
                            findViewById<TextView>(IdRes.descTv).visibility = View.VISIBLE
                            findViewById<RecyclerView>(IdRes.inputRv).visibility = View.GONE
                        } else {
                            findViewById<TextView>(IdRes.descTv).visibility = View.GONE
                            findViewById<RecyclerView>(IdRes.inputRv).visibility = View.VISIBLE
                        }
                        showRecords(it,pageStr)
                    }
                }
            }
        }
        TravelDataManager.instance(this).getBrowsingList(pageStr)
            .compose(RxSchedulers.compose())
            .subscribe(callBack)
        addDisposable(callBack)
    }

    /**
     * 显示数据
     */

    private fun showRecords(list: List<SearchData>,pageStr:Int) {
        // The first successful result builds the adapter from a copy of its records and wires up
        // the layout manager and click handling. Every later result, refreshes included, goes to
        // appendData with its page number.
        if (adapter == null) {
            adapter = SearchResultAdapter(
                this,
                ArrayList<SearchData>().apply { addAll(list) }
            )
            adapter?.setItemClickListener(object : RcyclerViewAdapter.OnItemClickListener<SearchData> {
                override fun onItemClicked(p: Int, d: SearchData) {
                    // Opens the detail screen with the tapped record's id.
                    SearchDetailActivity.start(this@BrowsingActivity, d.id)
                }
            })
            findViewById<RecyclerView>(IdRes.inputRv).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(IdRes.inputRv).adapter = adapter

        } else {
            adapter?.appendData(list, pageStr)
        }
    }

    override fun getLayoutID() = LayoutIds.activity_browsing

    override fun init() {
        // The first load starts before the title bar and refresh listeners are set up.
        loadPage(page)



        findViewById<TitleBar>(IdRes.titleBar).setTitle("")
        findViewById<TitleBar>(IdRes.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })
        findViewById<CustomSmartRefreshLayout>(IdRes.refreshLayout).apply {
            setEnableLoadMore(true)
            setEnableRefresh(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Advances page before the request, so the callback can tell whether its page
                    // is still the latest one.
                    page++
                    loadPage(page)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    loadPage(page)
                }
            })

        }


    }


}
