/*
 * Shows a news list with pull-to-refresh and load-more: refreshLayout callbacks hand the work to
 * NewsAdapter, which reports back through its load-complete listener, and that listener switches
 * between the empty text and the list. The search icon in the title bar opens SearchActivity in
 * its News mode.
 */
package com.brireno.oneapp.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.view.TitleBar
import com.brireno.oneapp.R
import com.brireno.oneapp.ui.adapter.NewsAdapter
import com.brireno.oneapp.ui.search.SearchActivity
import kotlinx.android.synthetic.main.activity_list.*

class NewsActivity : BaseActivity() {

    override fun init() {

        title_bar.setTitle("房产新闻")
        title_bar.setRightImage(R.mipmap.ic_search_black)
        title_bar.setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
            override fun onRightImageClicked() {
                super.onRightImageClicked()
                SearchActivity.start(this@NewsActivity,SearchActivity.SearchType.News)
            }
        })

        // mAdapter is lateinit and must be assigned here, before the listeners below are
        // registered, because every one of those callbacks reads it.
        mAdapter = NewsAdapter(this)
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = mAdapter

        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnLoadMoreListener {
           mAdapter.loadMore(refreshLayout)
        }
        refreshLayout.setOnRefreshListener {
            mAdapter.refresh(refreshLayout)
        }
        mAdapter.setOnLoadCompleteListener(object : BaseListAdapter.OnLoadCompleteListener {
            override fun onLoadComplete() {
                // Runs after each refresh or load-more; a null or empty mDatas hides the list and
                // shows emptyTv, otherwise the reverse, so only one of the two is visible at a
                // time.
                if (mAdapter.mDatas.isNullOrEmpty()) {
                    emptyTv?.visibility = View.VISIBLE
                    recycleView?.visibility = View.GONE
                } else {
                    emptyTv?.visibility = View.GONE
                    recycleView?.visibility = View.VISIBLE
                }
            }
        })
    }

    private lateinit var mAdapter: NewsAdapter

    override fun getLayoutID(): Int {
        return R.layout.activity_list
    }
}
