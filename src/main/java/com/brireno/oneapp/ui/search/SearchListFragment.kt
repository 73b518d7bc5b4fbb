/*
 * Shows a searchable list of documents inside a fragment, using the search key passed in through
 * its arguments. initView builds the adapter, connects pull-to-refresh and load-more to it, and
 * searches once if a key was given. searchByKey lets the host start a new search later. Every path
 * ends by toggling between the list and the descTv text: descTv is shown when a load returns
 * nothing or when the user lacks the Document permission.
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
import com.brireno.oneapp.ui.adapter.OfficialDocumentAdapter

class SearchListFragment : BaseFragment() {

    /**
     * Assigned only in initView, so searchByKey must not be called before the view has been
     * initialised, or this lateinit throws.
     */
    lateinit var mAdapter: OfficialDocumentAdapter

    override fun getLayoutID(): Int {
        return R.layout.fragment_search_list
    }

    override fun initView() {

        val key = arguments?.getString("key")

        // The adapter is built with loadOnCreate = false, so the first data comes from the search
        // call at the end of initView or from searchByKey.
        mAdapter = OfficialDocumentAdapter(requireContext(), loadOnCreate = false)

        requireView().findViewById<RecyclerView>(ViewIds.recycleView).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = mAdapter

        }

        // Each callback looks up the refresh layout again and passes it to the adapter's loadMore
        // or refresh.
        requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).setOnLoadMoreListener {
            mAdapter.loadMore(requireView().findViewById(ViewIds.refreshLayout))
        }

        requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener {
            mAdapter.refresh(requireView().findViewById(ViewIds.refreshLayout))
        }

        // Runs after each load: a null or empty mDatas shows descTv and hides the list, otherwise
        // the reverse. The view?. calls make a load that finishes after the view is gone do
        // nothing.
        mAdapter.setOnLoadCompleteListener(object : BaseListAdapter.OnLoadCompleteListener {
            override fun onLoadComplete() {
                if (mAdapter.mDatas.isNullOrEmpty()) {
                    view?.findViewById<TextView>(ViewIds.descTv)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(ViewIds.recycleView)?.visibility = View.GONE

                } else {
                    view?.findViewById<TextView>(ViewIds.descTv)?.visibility = View.GONE
                    view?.findViewById<RecyclerView>(ViewIds.recycleView)?.visibility = View.VISIBLE
                }
            }
        })

        //权限控制
        if (FeaturesUtils.hasPermission(FeaturesEnum.Document)) {
            // A null or empty key starts no search, and the list stays as it was built.
            if (!key.isNullOrEmpty()) {
                mAdapter.search(key)
            }
        }else{
            requireView().findViewById<TextView>(ViewIds.descTv).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.recycleView).visibility = View.GONE
        }

    }

    fun searchByKey(key: String) {
        // Unlike initView, this also requires the stored "_LtpaToken" text to be non-empty. The
        // key itself is not checked, so an empty key is passed straight to the adapter.
        if (FeaturesUtils.hasPermission(FeaturesEnum.Document) && SharePreHelper.getInstance().getTextData("_LtpaToken").isNotEmpty()){
            mAdapter.search(key)
        } else {
            requireView().findViewById<TextView>(ViewIds.descTv).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.recycleView).visibility = View.GONE
        }
    }

    companion object {

        /**
         * The key is stored under "key", which is the name initView reads it back from.
         */
        fun newInstance(key: String): SearchListFragment {
            return SearchListFragment().apply {
                arguments = Bundle().apply {
                    putString("key", key)
                }
            }
        }
    }
}
