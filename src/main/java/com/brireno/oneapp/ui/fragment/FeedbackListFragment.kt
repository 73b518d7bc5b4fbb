/*
 * Shows a paged list of feedback entries, filtered by the type passed in the arguments, with
 * pull-to-refresh and load-more. A shared page counter drives loadFeedbackList: refresh resets it
 * to 1 and load-more increments it. Each response reaches the adapter along with whether it is
 * page 1. Tapping an item opens the detail screen for a result, and an id returned from it marks
 * that entry read in the adapter.
 */
package com.brireno.oneapp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.feedback.FeedbackListDataV2
import com.brireno.oneapp.ui.adapter.FeedbackListAdapter
import com.brireno.oneapp.ui.feedback.FeedbackDetailActivity

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class FeedbackListFragment : BaseFragment() {
    private var type: Int? = null
    private var adapter: FeedbackListAdapter? = null
    private var page = 1
    override fun getLayoutID() = R.layout.fragment_feedback_list
    override fun initView() {
        // getInt returns 0 for a missing key, so type is null only when the fragment has no
        // arguments at all, and in that case the first load is skipped.
        type = arguments?.getInt("type")
        type?.let { loadFeedbackList() }

        adapter = FeedbackListAdapter(requireContext(), mutableListOf())
        requireView().findViewById<RecyclerView>(ViewIds.feedbackRv)
            .let {
                it.layoutManager = LinearLayoutManager(requireContext())
                adapter?.setListener1(object : BaseRecycleAdapter.ItemListener<FeedbackListDataV2>() {
                    override fun onItemClick(position: Int, data: FeedbackListDataV2) {
                        // An entry with a null id is opened with an empty string.
                        FeedbackDetailActivity.startForResult(requireActivity(), data.id ?: "")
                    }

                })
                it.adapter = adapter
            }


        requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.feedbackRefreshLayout).run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page++
                    loadFeedbackList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    loadFeedbackList()
                }
            }
            )
        }

    }

    private fun loadFeedbackList() {
        addDisposable(
            DataManager.getOrCreate(requireContext())
                // a type of 0 means no filter
                .getFeedbackList(state = if (type == null || type != 0) {
                    // Example: type 2 is sent as state 2, while type 0 reaches the else branch and
                    // sends null.
                    type
                } else {
                    null
                }, current = page)
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<ResponseModelPage<FeedbackListDataV2>?>>() {
                    override fun success(data: ResponseModel<ResponseModelPage<FeedbackListDataV2>?>) {
                        // Both refresh and load-more indicators are stopped whatever the response
                        // holds.
                        finishRefreshing()
                        var list: List<FeedbackListDataV2>? = null
                        // Any code other than "0000" leaves list null, and that null still reaches
                        // the adapter update below.
                        if (data.code == "0000") {
                            val body = data.body
                            // Because the comparator swaps its arguments, entries with a null
                            // createDate, which compareValues ranks lowest, end up last.
                            body?.let {
                                // Load-more stays on only while pages remain beyond the current
                                // one. With pages 3, page 2 gives 1 > 0 and stays enabled, while
                                // page 3 gives 0 and is disabled. An empty records list disables
                                // it regardless.
                                requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.feedbackRefreshLayout)
                                    .let { smfl ->
                                        if (it.pages - page > 0) {
                                            smfl.setEnableLoadMore(true)
                                        } else {
                                            smfl.setEnableLoadMore(false)
                                        }
                                        if (it.records.isNullOrEmpty()) {
                                            smfl.setEnableLoadMore(false)
                                        }
                                    }

                                // newest first
                                list = it.records?.sortedWith(Comparator { o1, o2 -> compareValues(o2.createDate, o1.createDate) })
                            }
                        }
                        // page == 1 tells the adapter whether this result belongs to a fresh
                        // first-page load or to a later page.
                        adapter?.upDateList(list, page == 1)
                    }

                    override fun failure(code: Int, error: String) {
                        finishRefreshing()
                        // A failed request also reaches the adapter as a null result for the
                        // current page.
                        adapter?.upDateList(null, page == 1)
                    }

                })
        )
    }

    private fun finishRefreshing() {
        requireView().findViewById<CustomSmartRefreshLayout>(ViewIds.feedbackRefreshLayout).run {
            finishRefresh()
            finishLoadMore()
        }
    }

    companion object {
        /**
         * The type goes into the arguments bundle, so it survives fragment recreation and initView
         * can read it back.
         */
        fun newInstance(type: Int): FeedbackListFragment {
            val bundle = Bundle()
            bundle.putInt("type", type)
            val fragment = FeedbackListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result carrying a non-empty id changes anything: that one entry is marked
        // read and the list is not reloaded.
        if(resultCode == Activity.RESULT_OK){
            val feedbackId = data?.getStringExtra("id")
            if(!feedbackId.isNullOrEmpty()){
                adapter?.markReadById(feedbackId)
            }
        }
    }
}
