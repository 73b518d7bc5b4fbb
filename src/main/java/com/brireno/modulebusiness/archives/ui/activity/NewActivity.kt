/*
 * Shows a paged list of archive search results with pull-to-refresh and load-more, and opens the
 * search screen or a detail screen on taps. init wires the title bar, search button and refresh
 * layout, then requests page 1. A refresh resets pageIndex to 1 and a load-more increments it;
 * getNewList then posts that index with a page size of 15. getNewList closes the matching refresh
 * or load-more indicator, turns load-more off after the last page, and passes the rows to
 * showResults. pageIndex is the shared state that picks both the requested page and which
 * indicator to close.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.modulebusiness.archives.net.data.search.SearchResultData
import com.brireno.modulebusiness.archives.ui.adapter.SearchResultAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

class NewActivity : BaseActivity() {

    private var adapter: SearchResultAdapter? = null
    /**
     * The page index starts at 1. Both refresh callbacks change it before getNewList reads it.
     */
    private var pageIndex = 1

    override fun getLayoutID(): Int = R.layout.archives_activity_entrance

    override fun init() {

        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })

        findViewById<TextView>(R.id.tvSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                SearchActivity.start(this@NewActivity)
            }
        })
        findViewById<CustomSmartRefreshLayout>(R.id.smartLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageIndex = 1

                // This turns load-more back on, because reaching the last page earlier switched it
                // off in getNewList.
                refreshLayout.setEnableLoadMore(true)
                getNewList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The index is raised before the request, so the request asks for the next page.
                pageIndex += 1

                this@NewActivity.getNewList()
            }
        })

        getNewList()

    }

    private fun getNewList() {
        launch {
            try {
                val jsonBody = JsonObject()
                jsonBody.addProperty("pageIndex", pageIndex)
                jsonBody.addProperty("pageSize", 15)
                val body: RequestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonBody.toString())

                val info = BusinessDataManager.getManager(this@NewActivity).searchArchData(
                        BusinessDataManager.getCommonParams(), body)

                // The current page index decides which indicator to stop. Page 1 means a refresh,
                // and any later page means a load-more.
                if (pageIndex == 1) {
                    findViewById<CustomSmartRefreshLayout>(R.id.smartLayout).finishRefresh()
                } else {
                    findViewById<CustomSmartRefreshLayout>(R.id.smartLayout).finishLoadMore()
                }

                // With pageCount 3, loading page 3 gives 3 <= 3, so load-more is disabled. A
                // pageCount of 0 disables it after the first page.
                if (info.pageCount <= pageIndex) {
                    findViewById<CustomSmartRefreshLayout>(R.id.smartLayout).setEnableLoadMore(false)
                }

                // The first page replaces the list, later pages are appended
                showResults(info.dataList ?: emptyList(), pageIndex == 1)

            } catch (e: Exception) {

                // On failure only the indicator is closed, and the shown list stays unchanged.
                if (pageIndex == 1) {
                    findViewById<CustomSmartRefreshLayout>(R.id.smartLayout).finishRefresh()
                } else {
                    findViewById<CustomSmartRefreshLayout>(R.id.smartLayout).finishLoadMore()
                }

            }
        }

    }

    /**
     * The first call creates the adapter with the list and attaches it to the RecyclerView. Later
     * calls hand the list and flag to upDateList, and the flag is true only for page 1.
     */
    private fun showResults(list: List<SearchResultData>, noMoreLoad: Boolean) {
        if (adapter == null) {
            adapter = SearchResultAdapter(this, list)
            adapter?.setListener1(object : BaseRecycleAdapter.ItemListener<SearchResultData>() {
                override fun onItemClick(position: Int, data: SearchResultData) {
                    // A missing rawData or _source gives empty strings for both detail arguments.
                    val tableName = data.rawData?._source?.archTableName ?: ""
                    val business = data.rawData?._source?.id ?: ""
                    ArchivesDetailActivity.launch(this@NewActivity, tableName, business)
                }

            })

            val newRv = findViewById<RecyclerView>(R.id.newRv)
            newRv.layoutManager = LinearLayoutManager(this)
            newRv.adapter = adapter
        } else {
            adapter?.upDateList(list, noMoreLoad)
        }

    }
}
