/*
 * Shows a paged list of SearchData records from TravelDataManager.getOnlineList, with
 * pull-to-refresh and load-more. init wires the back button and refresh layout, then requests page
 * 1. Refresh resets the page field to 1 and load-more increments it, and both call loadRecords.
 * Each response stops the matching animation, toggles between the empty-state text and the list,
 * and passes records to showRecords. That method builds the adapter once and hands later results
 * to it. A failed load-more rolls the page counter back.
 */
package com.brireno.moduletravel.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.moduletravel.R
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

class MyInputActivity : BaseActivity() {
    private var adapter: SearchResultAdapter? = null
    /**
     * Next page to request, starting at 1; refresh and load-more change it before calling
     * loadRecords.
     */
    private var page = 1
    override fun getLayoutID(): Int {
        return R.layout.travel_activity_myinput
    }

    override fun init() {

        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })
        findViewById<CustomSmartRefreshLayout>(R.id.smart_layout).setEnableRefresh(true)
        findViewById<CustomSmartRefreshLayout>(R.id.smart_layout).setEnableLoadMore(true)
        // The first page is requested before the refresh listener is attached, so the initial load
        // runs without a user gesture.
        loadRecords(page)
        findViewById<CustomSmartRefreshLayout>(R.id.smart_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                loadRecords(page)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadRecords(page)
            }

        })
    }

    /**
     * Reads the activity's page field rather than the request's page: 1 means a refresh is in
     * progress, and anything else means load-more.
     */
    private fun finishLoading() {
        if (page == 1){
            findViewById<CustomSmartRefreshLayout>(R.id.smart_layout).finishRefresh()
        }else{
            findViewById<CustomSmartRefreshLayout>(R.id.smart_layout).finishLoadMore()
        }
    }

    private fun loadRecords(page: Int) {
        addDisposable(TravelDataManager.getInstance(this).getOnlineList(page)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<ResponseModelPage<SearchData>>>() {
                    override fun failure(code: Int, message: String) {
                        L.i("--- $code $message")
                        finishLoading()
                        // Rolls back only a failed load-more that is still the latest one. If page
                        // 3 fails while the field is 3, the field drops to 2, so the next
                        // load-more asks for 3 again. A failed page 1 or an outdated response
                        // leaves the field unchanged.
                        if (page > 1 && page == this@MyInputActivity.page) this@MyInputActivity.page--
                    }

                    override fun success(data: ResponseModel<ResponseModelPage<SearchData>>) {
                        finishLoading()
                        // Records are shown only when the code is "0000" and body and records are
                        // non-null. Otherwise the animation still stops but the views stay
                        // unchanged.
                        if ((data.code == "0000") && (data.body != null) && (data.body!!.records != null)){
                            val datas = data.body!!.records!!
                            // the empty state is decided by the current page of the activity
                            if (datas.isEmpty() && this@MyInputActivity.page == 1){
                                findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
                                findViewById<RecyclerView>(R.id.inputRv).visibility = View.GONE
                            }else{
                                findViewById<TextView>(R.id.descTv).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.inputRv).visibility = View.VISIBLE
                            }
                            // Here page is the loadRecords parameter, the page this response
                            // belongs to, not the activity field.
                            showRecords(datas, page)

                        }

                    }
                }))
    }

    private fun showRecords(list: List<SearchData>, page: Int) {
        // The first successful response, whatever its page, creates the adapter from a copy of the
        // list and attaches a vertical layout. Every later response goes to refreshData along with
        // its page number.
        if (adapter == null){
            val datas = arrayListOf<SearchData>()
            datas.addAll(list)
            adapter = SearchResultAdapter(this, datas)
            adapter!!.setItemClickListener(object : RcyclerViewAdapter.OnItemClickListener<SearchData> {
                override fun onItemClicked(position: Int, item: SearchData) {
                    // Opens the InputActivity for the clicked record's id.
                    InputActivity.start(this@MyInputActivity, item.id)
                }
            })
            findViewById<RecyclerView>(R.id.inputRv).layoutManager = LinearLayoutManager(this)
            findViewById<RecyclerView>(R.id.inputRv).adapter = adapter
        }else{
            adapter!!.refreshData(list, page)
        }


    }

    companion object {
        /**
         * Launches this screen from the given context with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, MyInputActivity::class.java)
            context.startActivity(intent)
        }
    }
}
