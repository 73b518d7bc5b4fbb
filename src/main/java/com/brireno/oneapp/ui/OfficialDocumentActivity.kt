/*
 * Shows a list of official documents that supports pull-to-refresh and load-more, with all
 * fetching and paging done by OfficialDocumentAdapter. The activity only connects views to that
 * adapter. The title bar either closes the screen or opens SearchActivity. The refresh layout's
 * gestures are forwarded to the adapter's refresh and loadMore. The adapter's load-complete
 * callback switches between the list and an empty-state label.
 */
package com.brireno.oneapp.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.ui.adapter.OfficialDocumentAdapter
import com.brireno.oneapp.ui.search.SearchActivity

class OfficialDocumentActivity : BaseActivity() {

    /**
     * Assigned in init before any listener that reads it is registered, so the callbacks never
     * find it uninitialized.
     */
    private lateinit var mAdapter: OfficialDocumentAdapter

    override fun getLayoutID(): Int {
        return R.layout.activity_list
    }

    override fun init() {
        findViewById<TitleBar>(ViewIds.title_bar)!!.setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                this@OfficialDocumentActivity.finish()
            }

            override fun onRightImageClicked() {
                super.onRightImageClicked()
                // Passes the OfficialDocument search type and leaves this activity running, so
                // back from search returns to this list.
                SearchActivity.start(this@OfficialDocumentActivity, SearchActivity.SearchType.OfficialDocument)
            }
        })
        findViewById<TitleBar>(ViewIds.title_bar)!!.setTitle("房产公文")
        findViewById<TitleBar>(ViewIds.title_bar)!!.setRightImage(R.mipmap.ic_search_black)

        mAdapter = OfficialDocumentAdapter(this)

        findViewById<RecyclerView>(ViewIds.recycleView)!!.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recycleView)!!.adapter = mAdapter

        findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout)!!.setEnableRefresh(true)
        findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout)!!.setEnableLoadMore(true)

        findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout)!!.setOnLoadMoreListener {
            // The refresh layout is passed along with each request rather than kept by the
            // adapter.
            mAdapter.loadMore(findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout))
        }
        findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout)!!.setOnRefreshListener {
            mAdapter.refresh(findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout))
        }
        mAdapter.setOnLoadCompleteListener(object : BaseListAdapter.OnLoadCompleteListener {
            override fun onLoadComplete() {
                // Called by the adapter when a load completes, and null or empty data both count
                // as empty. For example, a refresh that returns zero items hides the list and
                // shows emptyTv, and the next non-empty load reverses this.
                if (mAdapter.mDatas.isNullOrEmpty()) {
                    findViewById<TextView>(ViewIds.emptyTv)?.visibility = View.VISIBLE
                    findViewById<RecyclerView>(ViewIds.recycleView)?.visibility = View.GONE
                } else {
                    findViewById<TextView>(ViewIds.emptyTv)?.visibility = View.GONE
                    findViewById<RecyclerView>(ViewIds.recycleView)?.visibility = View.VISIBLE
                }
            }

        })
    }
}
