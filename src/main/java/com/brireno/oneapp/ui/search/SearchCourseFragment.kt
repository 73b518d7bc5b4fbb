/*
 * Shows course search results in a refreshable, pageable list backed by a CourseAdapter.
 * newInstance puts the initial key into the arguments. initView builds the adapter, wires
 * pull-to-refresh and load-more to it, and runs a first search only if the key is non-empty. After
 * each load, the adapter's callback switches between the list and the empty-state text, and
 * searchCourses lets the host run new searches on the same adapter.
 */
package com.brireno.oneapp.ui.search

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.ui.adapter.CourseAdapter

class SearchCourseFragment : BaseFragment() {
    /**
     * Set only in initView; calling searchCourses earlier throws because the property is still
     * uninitialized.
     */
    private lateinit var courseAdapter: CourseAdapter

    companion object {
        fun newInstance(key: String): SearchCourseFragment {
            val fragment = SearchCourseFragment()
            val bundle = Bundle()
            bundle.putString("key", key)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView() {

        val key = arguments?.getString("key")
        courseAdapter = CourseAdapter(requireContext(), false, key, refreshNow = false)

        val recycleView = requireView().findViewById<RecyclerView>(ViewIds.recycleView)
        recycleView.layoutManager = LinearLayoutManager(requireContext())
        recycleView.adapter = courseAdapter

        val smartRefresh = requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout)
        smartRefresh.setOnLoadMoreListener { courseAdapter.loadMore(smartRefresh) }
        smartRefresh.setOnRefreshListener { courseAdapter.refresh(smartRefresh) }
        courseAdapter.setOnLoadCompleteListener(object :
            BaseListAdapter.OnLoadCompleteListener {
            override fun onLoadComplete() {
                // Runs after each load. With no data (null or an empty list) the description text
                // replaces the list; otherwise the list is shown. The nullable view lookups make
                // no change if the view is gone by then.
                if (courseAdapter.mDatas.isNullOrEmpty()) {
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
        if (!key.isNullOrEmpty()) {
            searchCourses(key)
        }
    }

    /**
     * 调用方法进行搜索
     */
    fun searchCourses(key: String) {
        courseAdapter.search(key)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_search_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
