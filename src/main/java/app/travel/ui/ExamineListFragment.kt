/*
 * Shows a paged list of audit records fetched with TravelDataManager.getAuditList inside a
 * pull-to-refresh layout. newInstance stores the type and customer flag in the arguments bundle,
 * and initView reads them back. requestExamines does nothing until both values are set. Refresh
 * resets the shared page counter to 1 and load-more increments it. The response callback stops the
 * indicator that matches that counter, switches between the list and the empty hint, and passes
 * the records to updateAdapter. updateAdapter builds the adapter on the first data and afterwards
 * hands each page to updateItems.
 */
package app.travel.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.travel.adapter.ExamineAdapter
import app.modules.travel.IdRes
import app.modules.travel.LayoutIds
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.RcyclerViewAdapter
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.moduletravel.activity.ExaminDetailActivity
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.ExamineData
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class ExamineListFragment : BaseFragment() {
    /**
     * Both stay null until initView reads the arguments, and requestExamines returns early while
     * either is null.
     */
    private var type: Int? = null
    private var isCustomer: Boolean? = null

    companion object {
        /**
         * The bundle keys must match the ones read in initView, or type and isCustomer stay null
         * and nothing is ever requested.
         */
        fun newInstance(type: Int, isCustomer: Boolean): ExamineListFragment {
            val fragment = ExamineListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putBoolean("isCustomer", isCustomer)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var adapter: ExamineAdapter? = null

    override fun getLayoutID(): Int {
        return LayoutIds.fragmentExamineList
    }

    override fun initView() {
        // If the fragment has no arguments bundle, both calls yield null and the list never loads.
        type = arguments?.getInt("type")
        isCustomer = arguments?.getBoolean("isCustomer")

        view!!.findViewById<CustomSmartRefreshLayout>(IdRes.refreshLv).apply {
            setEnableLoadMore(true)
            setEnableRefresh(true)
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The counter is advanced before the request, so finishRefreshOrLoadMore later
                    // sees a page above 1 and ends the load-more animation instead of the refresh.
                    page += 1
                    requestExamines(page)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    requestExamines(page)
                }
            })
        }

    }

    /**
     * Current page number, starting at 1. It is shared by both listeners, onResume and
     * finishRefreshOrLoadMore.
     */
    private var page = 1


    override fun onResume() {
        super.onResume()
        // This re-requests whatever page the counter holds. After two load-mores, a resume fetches
        // page 3 again, not page 1.
        requestExamines(page)
    }


    private fun requestExamines(page: Int) {
        if (type == null || isCustomer == null) {
            return
        }
        val examineDisposable = TravelDataManager.getOrCreate(requireContext()).getAuditList(
            isCustomer!!,
            type!!,
            page
        )
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<ResponseModelPage<ExamineData>>>() {
                override fun success(data: ResponseModel<ResponseModelPage<ExamineData>>) {
                    finishRefreshOrLoadMore()
                    // Only a response whose code equals "0000" touches the list. Any other code,
                    // or a null body or records, just stops the indicator.
                    if (data.code == "0000") {
                        data.body?.records?.let { records ->
                            // The empty hint only replaces the list when the first page has no records
                            if (records.isEmpty() && this@ExamineListFragment.page == 1) {
                                requireView().findViewById<CustomSmartRefreshLayout>(IdRes.refreshLv).visibility =
                                    View.GONE
                                requireView().findViewById<TextView>(IdRes.descTv).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<CustomSmartRefreshLayout>(IdRes.refreshLv).visibility =
                                    View.VISIBLE
                                requireView().findViewById<TextView>(IdRes.descTv).visibility =
                                    View.GONE

                            }
                            // Here page is the method parameter, the value this request was sent
                            // with.
                            updateAdapter(records, page)
                        }
                    }
                }

                override fun failure(code: Int, errorMessage: String) {
                    finishRefreshOrLoadMore()
                }
            })
        addDisposable(examineDisposable)
    }

    /**
     * The field page picks the indicator to stop: 1 ends a refresh and any higher number ends a
     * load-more.
     */
    private fun finishRefreshOrLoadMore() {
        if (page == 1) {
            requireView().findViewById<CustomSmartRefreshLayout>(IdRes.refreshLv).finishRefresh()
        } else {
            requireView().findViewById<CustomSmartRefreshLayout>(IdRes.refreshLv).finishLoadMore()
        }
    }

    /**
     * The first call creates the adapter over a new mutable copy of data, even an empty one, and
     * attaches it with a vertical LinearLayoutManager. Later calls leave merging the page to
     * updateItems.
     */
    private fun updateAdapter(data: List<ExamineData>, pageNUm: Int) {
        if (adapter == null) {
            val list = mutableListOf<ExamineData>()
            list.addAll(data)
            adapter = ExamineAdapter(requireContext(), list)
            adapter?.setItemClickListener(object :
                RcyclerViewAdapter.OnItemClickListener<ExamineData> {
                override fun onItemClicked(position: Int, data: ExamineData) {
                    // Passing is only offered to non-customers, and never for type 2
                    val isEnablePass = isCustomer?.let {
                        !it
                    } ?: false && type != 2
                    // For example, a non-customer on type 1 opens the detail with true, while a
                    // customer, or any caller on type 2, gets false.
                    ExaminDetailActivity.start(requireContext(), data.id, isEnablePass)
                }

            })
            requireView().findViewById<RecyclerView>(IdRes.examineRv).layoutManager =
                LinearLayoutManager(context)

            requireView().findViewById<RecyclerView>(IdRes.examineRv).adapter = adapter

        } else {
            adapter?.updateItems(data, pageNUm)
        }
    }

}
