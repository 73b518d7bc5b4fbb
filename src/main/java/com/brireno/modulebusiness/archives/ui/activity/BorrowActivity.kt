/*
 * Shows a paged, searchable list of borrowed archives and opens an archive's detail screen when a
 * row is tapped. Pull-to-refresh, load-more and the search key all change the shared keyword and
 * page fields and then call getBorrowList, which fetches that page through BusinessDataManager
 * inside a coroutine. The result is handed to showBorrowList, which builds the adapter and
 * RecyclerView on the first call and only updates the list after that.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.view.ClearEditText
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.modulebusiness.archives.net.data.BorrowData
import com.brireno.modulebusiness.archives.ui.adapter.BorrowArchiveAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.launch

class BorrowActivity : BaseActivity() {
    /**
     * Search term sent with every fetch; it stays empty until a search is submitted, so refresh
     * and load-more keep using the last submitted term.
     */
    private var keyword: String = ""
    /**
     * Zero-based page index; 0 means the fetched items replace the list instead of being appended.
     */
    private var page = 0
    private var adapter : BorrowArchiveAdapter? = null

    override fun getLayoutID(): Int {
        return R.layout.activity_borrow
    }

    private fun getBorrowList(keyword: String) {
        launch {
            try {
                // page size is left at the service's default
                val data = BusinessDataManager.getManager(this@BorrowActivity).getBorrowInfoList(BusinessDataManager.getCommonParams(),page,archiveName = keyword)
                // Ceiling division by 15, e.g. totalCount 31 gives 31 / 15 = 2 plus 1 for the
                // remainder, so 3 pages.
                val totalPage = if (data.totalCount % 15 > 0) {
                    data.totalCount / 15 + 1
                } else {
                    data.totalCount / 15
                }
                findViewById<CustomSmartRefreshLayout>(R.id.smart_refresh)
                    .finishLoadMoreOrRefresh(page + 1, totalPage > page + 1)
                // A null item list is treated as empty.
                showBorrowList(data.items?: ArrayList(), page == 0)
            } catch (e: Exception) {
                findViewById<CustomSmartRefreshLayout>(R.id.smart_refresh)
                    .finishLoadMoreOrRefresh(page + 1, false)
            }
        }
    }

    private fun showBorrowList(
        items: List<BorrowData>,
        refresh: Boolean
    ) {
        // The adapter is built once, so the listener and layout manager are attached only on the
        // first result.
        if (adapter == null) {
            adapter = BorrowArchiveAdapter(this,items)
            adapter!!.setListener1(object : BaseRecycleAdapter.ItemListener<BorrowData>() {
                override fun onItemClick(position: Int, data: BorrowData) {
                    // A null table name is passed on as an empty string.
                    ArchivesDetailActivity.launch(this@BorrowActivity,data.archTableName?:"",data.archiveId)
                }
            })
            val recyclerView = findViewById<RecyclerView>(R.id.borrowRv)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        } else {
            adapter!!.upDateList(items, refresh)
        }
    }

    override fun init() {
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener(){
            override fun onLeftImageClicked() {
                finish()
            }
        })
        findViewById<CustomSmartRefreshLayout>(R.id.smart_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The index is advanced before the fetch, so the request asks for the next page.
                page += 1
                getBorrowList(keyword)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 0
                // Load-more is turned back on so a fresh first page can be paged forward again.
                refreshLayout.setEnableLoadMore(true)
                getBorrowList(keyword)
            }
        })
        // Initial load of page 0 with an empty keyword.
        getBorrowList(keyword)
        findViewById<ClearEditText>(R.id.searchEv).setOnEditorActionListener(object:TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 在这里处理点击搜索按钮的逻辑
                    val keyword = findViewById<ClearEditText>(R.id.searchEv).text.trim().toString()
                    // Qualified because the local keyword shadows the field.
                    this@BorrowActivity.keyword = keyword
                    page = 0
                    // autoRefresh goes through onRefresh, which fetches page 0 with the new
                    // keyword.
                    findViewById<CustomSmartRefreshLayout>(R.id.smart_refresh).autoRefresh()
                    return true
                }
                return false
            }

        })
    }
}
