/*
 * Shows news search results in a refreshable, pageable list backed by a NewsAdapter, gated by the
 * News feature permission. initView builds the adapter, wires refresh and load-more to it, and
 * runs a first search from the "key" argument only when the permission is granted. After each
 * load, a callback switches between the list and the empty-state text. searchNews repeats the
 * permission check and also requires a stored token before searching; otherwise it shows the
 * empty-state text.
 */
package com.brireno.oneapp.ui.search

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.ui.adapter.NewsAdapter

class SearchNewsFragment : BaseFragment() {
    private lateinit var mAdapter: NewsAdapter

    companion object {
        fun newInstance(key: String): SearchNewsFragment {
            val fragment = SearchNewsFragment()
            val bundle = Bundle()
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {
        val key = arguments?.getString("key")
        mAdapter = NewsAdapter(requireContext(), autoRefresh = false)

        val recycleView = requireView().findViewById<RecyclerView>(ViewIds.recycleView)
        recycleView.layoutManager = LinearLayoutManager(requireContext())
        recycleView.adapter = mAdapter

        val smartRefresh = requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout)
        smartRefresh.setOnLoadMoreListener { mAdapter.loadMore(smartRefresh) }
        smartRefresh.setOnRefreshListener { mAdapter.refresh(smartRefresh) }

        mAdapter.setOnLoadCompleteListener(object :
                BaseListAdapter.OnLoadCompleteListener {
            override fun onLoadComplete() {
                // Null or empty data shows the description text in place of the list; the view
                // lookups are nullable, so a callback that arrives after the view is gone changes
                // nothing.
                if (mAdapter.mDatas.isNullOrEmpty()) {
                    view?.findViewById<TextView>(ViewIds.descTv)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ViewIds.recycleView)?.visibility =
                        View.GONE
                } else {
                    view?.findViewById<TextView>(ViewIds.descTv)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ViewIds.recycleView)?.visibility =
                        View.VISIBLE
                }

            }
        })

        // The permission is read once here; without it the list is hidden and the description is
        // shown whatever the key, and no search starts.
        var canNew = FeaturesUtils.hasPermission(FeaturesEnum.News)
        if (canNew) {
            if (!key.isNullOrEmpty()) {
                mAdapter.search(key)
            }
        } else {
            requireView().findViewById<TextView>(ViewIds.descTv).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.recycleView).visibility = View.GONE
        }

    }


    /**
     * 调用方法进行搜索
     */
    fun searchNews(key: String) {
        var canNew = FeaturesUtils.hasPermission(FeaturesEnum.News)
        val ltpaToken=
                SharePreHelper.instance.getTextData("_LtpaToken")
        // Unlike initView, a search here also needs the text stored under "_LtpaToken" to be
        // non-empty; failing either check hides the list without clearing the adapter's data.
        if (canNew && !ltpaToken.isEmpty()) {
            mAdapter.search(key)
        } else {
            requireView().findViewById<TextView>(ViewIds.descTv).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.recycleView).visibility = View.GONE
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_search_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
