/*
 * Shows paged search results for a keyword, with pull-to-refresh, load-more, an optional category
 * filter and a saved search history. init reads the keyword, wires the views and starts the first
 * request. Refresh resets pageNum to 1 and load-more raises it. Both then call loadSearchResults,
 * which hands each successful page to showResults. showFilterDialog fetches the filter entries
 * once, and picking one sets filterType and triggers a refresh. Coroutines run in the activity's
 * MainScope and are cancelled in onDestroy.
 */
package com.brireno.moduletravel.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.moduletravel.R
import app.travel.adapter.LabelListAdapter
import app.travel.adapter.SearchResultAdapter
import app.travel.callback.SelectionCallback
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduletravel.data.PopupWindowData
import com.brireno.moduletravel.db.AppDatabaseProvider
import com.brireno.moduletravel.db.SearchHistory
import com.brireno.moduletravel.dialog.FilterDialog
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.SearchData
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_search_result.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchResultActivity : BaseActivity(), CoroutineScope by MainScope() {

    companion object {
        /**
         * The keyword travels under the "key" extra, which init reads back into keyword.
         */
        fun launch(context: Context, key: String) {
            val intent = Intent(context, SearchResultActivity::class.java)
            intent.putExtra("key", key)
            context.startActivity(intent)
        }
    }


    /**
     * Starts as the launch extra and is replaced by the trimmed text on each IME search; when
     * null, an empty string is sent to the request.
     */
    private var keyword: String? = null

    /**
     * The 1-based page that the next request asks for; refresh and load-more change it before
     * every load.
     */
    private var pageNum: Int = 1

    private var resultAdapter: SearchResultAdapter? = null

    private var filterList: MutableList<PopupWindowData>? = null

    /**
     * Stays null until a filter is picked in the dialog; after that it goes with every request,
     * including later refreshes and load-more.
     */
    private var filterType: String? = null

    private var filterDialog: FilterDialog? = null

    private var historyList: MutableList<SearchHistory> = mutableListOf()

    private lateinit var mAdapter: LabelListAdapter

    override fun getLayoutID(): Int {
        return R.layout.activity_search_result
    }

    override fun init() {
        keyword = intent.getStringExtra("key")
        searchEt.setText(keyword)
        searchEt.setSelection(searchEt.length())

        iv_back.setOnClickListenerWithTrigger {
            finish()
        }

        iv_filter.setOnClickListenerWithTrigger {
            showFilterDialog()
        }

        mAdapter = LabelListAdapter(this, historyList)
        historyRv.layoutManager = LinearLayoutManager(this)
        historyRv.adapter = mAdapter

        searchEt.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                // The field is updated before autoRefresh so that the request made by onRefresh
                // uses the new keyword.
                keyword = searchEt.text.toString().trim()
                search(keyword)
                // search only saves the history entry; autoRefresh fires onRefresh, which resets
                // pageNum and performs the actual load.
                smartRefreshLayout.autoRefresh()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        smartRefreshLayout.setEnableRefresh(true)
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                loadSearchResults()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                loadSearchResults()
            }

        })

        // This is the first load, made with pageNum 1 and no filter, before any refresh gesture.
        loadSearchResults()

    }

    private fun loadSearchResults() {
        addDisposable(
            TravelDataManager.getInstance(this)
                .searchResources(keyword ?: "", filterType, pageNum)
                .compose(RxSchedulers.compose())
                .subscribeWith(object :
                    ResponseCallBack<ResponseModel<ResponseModelPage<SearchData>>>() {

                    override fun failure(code: Int, message: String) {
                        L.i("--- $code $message")
                        // Undoes the increment made in onLoadMore so the failed page is asked for
                        // again. For example, if page 3 fails, pageNum drops back to 2, and the
                        // next load-more raises it to 3 again.
                        if (pageNum > 1) pageNum--
                        smartRefreshLayout.finishLoadMore()
                        smartRefreshLayout.finishRefresh()
                    }

                    override fun success(data: ResponseModel<ResponseModelPage<SearchData>>) {
                        // The refresh and load-more indicators are finished for any reply; only a
                        // "0000" code counts as success.
                        smartRefreshLayout.finishLoadMore()
                        smartRefreshLayout.finishRefresh()
                        if (data.code == "0000") {
                            data.body?.records?.let {
                                showResults(it as ArrayList<SearchData>)
                            }
                        }
                    }

                })
        )

    }

    /**
     * The empty-state text replaces the list only when the first page comes back empty; an empty
     * later page leaves the list visible.
     */
    private fun showResults(list: ArrayList<SearchData>) {
        if (pageNum == 1 && list.size == 0) {
            descTv.visibility = View.VISIBLE
            resultRv.visibility = View.GONE
        } else {
            descTv.visibility = View.GONE
            resultRv.visibility = View.VISIBLE
        }
        // The adapter and its click handler are built on the first reply. Later replies pass
        // pageNum to appendData so the adapter can tell a first page from a following one.
        if (resultAdapter == null) {
            resultAdapter = SearchResultAdapter(this, list)
            resultAdapter?.setItemClickListener(object :
                RcyclerViewAdapter.OnItemClickListener<SearchData> {
                override fun onItemClicked(position: Int, t: SearchData) {
                    SearchDetailActivity.start(this@SearchResultActivity, t.id)
                }
            })

            resultRv.layoutManager = LinearLayoutManager(this)
            resultRv.adapter = resultAdapter
            // The current keyword is set again on every reply, so the adapter always holds the
            // keyword the results were fetched for.
            resultAdapter?.setKeyword(keyword)
        } else {
            resultAdapter?.appendData(list, pageNum)
            resultAdapter?.setKeyword(keyword)
        }

    }

    private fun showFilterDialog() {
        launch(Dispatchers.Main) {
            // Filter entries are fetched only when none are cached, so later taps reuse the list
            // without network calls.
            if (filterList.isNullOrEmpty()) {
                filterList = mutableListOf()
                showLoadingDialog()
                try {
                // The two dictionary requests run one after the other off the main thread. Each
                // group is added to the list as a header entry followed by its children.
                withContext(Dispatchers.Default) {
                    TravelDataManager.getInstance(this@SearchResultActivity)
                        .getDictChildListSuspend("WLZYK.HYXF.WL")
                }.let { responseModel ->
                    filterList?.add(PopupWindowData("文旅行业", "", "WLZYK.HYXF.WL", false))
                    responseModel.body?.apply {
                        this.reversed()
                    }
                    responseModel.body?.let {
                        filterList?.addAll(it)
                    }
                }
                withContext(Dispatchers.Default) {
                    TravelDataManager.getInstance(this@SearchResultActivity)
                        .getDictChildListSuspend("WLZYK.HYXF.CC")
                }.let { responseModel ->
                    filterList?.add(PopupWindowData("产城行业", "", "WLZYK.HYXF.CC", false))
                    responseModel.body?.apply {
                        this.reversed()
                    }
                    responseModel.body?.let {
                        filterList?.addAll(it)
                    }
                }
                } catch (e: Exception) {
                    // Clearing the cache on failure makes the next tap retry both requests, and
                    // the return keeps the dialog from opening.
                    filterList = null
                    dismissLoadingDialog()
                    return@launch
                }
                dismissLoadingDialog()
            }

            // The dialog is created once with the cached list and reused on later taps. A
            // selection stores the filter code and refreshes from page 1.
            if (filterDialog == null) {
                filterDialog = FilterDialog(this@SearchResultActivity,  filterList!!)
                filterDialog?.setListener(object : SelectionCallback {
                    override fun onSelected(s: String) {
                        filterType = s
                        smartRefreshLayout.autoRefresh()
                    }
                })
            }
            filterDialog?.show()
        }
    }

    /**
     * Blank keywords are neither saved nor used to hide the keyboard.
     */
    private fun search(keyword: String?) {
        if (keyword.isNullOrEmpty()) {
            return
        }

        AppUtils.hideSoftInputFromWindow(this)

        launch {
            try {
                // Deleting by name before inserting means a repeated keyword is stored only once.
                // Database errors are caught so they do not reach the main scope.
                withContext(Dispatchers.IO) {
                    AppDatabaseProvider.getInstance(this@SearchResultActivity)
                        .searchHistoryDao().deleteByName(keyword)

                    val item = SearchHistory(keyword)
                    AppDatabaseProvider.getInstance(this@SearchResultActivity)
                        .searchHistoryDao().insert(item)
                }
            } catch (e: Exception) {
                // failures while saving the search history are ignored
            }

        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels coroutines still running from MainScope, such as the filter fetch or the history
        // write, once the activity is destroyed.
        cancel()
    }
}
