/*
 * Hosts the warning list for one type, passed in through its arguments bundle. initView creates
 * the adapter with the list and empty views, then wires pull-to-refresh and load-more to it.
 * Finally it applies the stored type, which starts the first load.
 */
package com.brireno.modulecommand.ui.warning.fragment

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.warning.adapter.WarningListAdapter

/**
 * 预警列表Fragment
 */
class WarningListFragment : BaseFragment() {

    private lateinit var warningAdapter: WarningListAdapter

    /**
     * Found on each access from the inflated view, so these are null until the fragment's view
     * exists.
     */
    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recycleView)

    private val emptyView: TextView?
        get() = view?.findViewById(R.id.emptyTv)

    private val refreshLayout: CustomSmartRefreshLayout?
        get() = view?.findViewById(R.id.refreshLayout)

    override fun getLayoutID(): Int
        = R.layout.fragment_warning_list

    override fun initView() {
        // The !! calls below require the fragment to be attached and its view inflated when
        // initView runs.
        val view = context!!
        warningAdapter = WarningListAdapter(view, recyclerView!!, emptyView!!)
        recyclerView!!.layoutManager = LinearLayoutManager(context!!)
        recyclerView!!.adapter = warningAdapter

        refreshLayout!!.apply {
            this.setEnableRefresh(true)
            this.setEnableLoadMore(true)

            this.setOnLoadMoreListener {
                // The layout is handed to the adapter, unlike the null passed by refreshList and
                // filterByType.
                warningAdapter.loadMore(this@WarningListFragment.refreshLayout)
            }

            this.setOnRefreshListener {
                warningAdapter.refresh(this@WarningListFragment.refreshLayout)
            }
        }

        // A missing argument falls back to "0", the same value as the adapter's default type.
        val type = arguments?.getString(ARG_WARNING_TYPE) ?: "0"
        warningAdapter.filterByType(type)
    }

    fun refreshList() {
        // Skips the reload while the fragment is not attached to its activity.
        if (isAdded) {
            warningAdapter.refresh(null)
        }
    }

    companion object {
        private const val ARG_WARNING_TYPE = "type"

        /**
         * Keeping the type in arguments rather than in a field means it is restored when the
         * system recreates the fragment.
         */
        fun newInstance(type: String): WarningListFragment {
            val fragment = WarningListFragment()
            val args = Bundle()
            args.putString(ARG_WARNING_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
