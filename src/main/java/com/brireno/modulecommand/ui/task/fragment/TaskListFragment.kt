/*
 * Shows a pageable, pull-to-refresh list of tasks filtered by an action string taken from the
 * fragment arguments. initView builds a TaskListAdapter that owns the list and its empty view,
 * then wires the refresh layout's gestures to the adapter. It also subscribes to an RxBus key, so
 * other screens can trigger a reload. The subscription is removed in onDestroy.
 */
package com.brireno.modulecommand.ui.task.fragment

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulecommand.LayoutIds
import com.brireno.modulecommand.ViewIds
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.utils.rx.RxBus
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.modulecommand.adapter.TaskListAdapter

class TaskListFragment : BaseFragment() {

    override fun getLayoutID(): Int {
        return LayoutIds.fragment_task_list
    }

    companion object {
        /**
         * The action is stored in the arguments so it survives fragment re-creation; initView
         * reads it back.
         */
        fun newInstance(action: String): TaskListFragment {
            val fragment = TaskListFragment()
            val bundle = Bundle()
            bundle.putString("action", action)
            fragment.arguments = bundle
            return fragment
        }
    }


    private lateinit var mTaskAdapter: TaskListAdapter

    override fun initView() {
        // The adapter receives the RecyclerView and the empty-state view, so it can switch between
        // them itself.
        mTaskAdapter = TaskListAdapter(context!!, view!!.findViewById(ViewIds.recycleView), view!!.findViewById(ViewIds.emptyTv))
        view!!.findViewById<RecyclerView>(ViewIds.recycleView).layoutManager = LinearLayoutManager(
            context!!
        )
        view!!.findViewById<RecyclerView>(ViewIds.recycleView).adapter = mTaskAdapter
        view!!.findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).setEnableRefresh(true)
        view!!.findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).setEnableLoadMore(true)
        // The refresh layout is passed to the adapter, presumably so it can end the loading
        // animation; view?. yields null if the view is gone.
        view!!.findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).setOnLoadMoreListener {
            mTaskAdapter.loadMore(view?.findViewById(ViewIds.refreshLayout))
        }
        view!!.findViewById<CustomSmartRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener {
            mTaskAdapter.refresh(view?.findViewById(ViewIds.refreshLayout))
        }


        // When the arguments or the key are missing, the list defaults to "EXECUTOR".
        mTaskAdapter.setActionType(arguments?.getString("action", "EXECUTOR") ?: "EXECUTOR")

        // The event string is checked against the key again, and a match reloads without a refresh
        // layout to finish.
        RxBus.register("cn.nhdc.oneapp.task", String::class.java
        ) { notifyAction ->
            if (TextUtils.equals("cn.nhdc.oneapp.task", notifyAction)) {
                mTaskAdapter.refresh(null)
            }
        }
    }

    /**
     * The isAdded check skips the reload when the fragment is detached. mTaskAdapter exists only
     * after initView has run.
     */
    fun refreshTasks(){
        if (isAdded){
            mTaskAdapter.refresh(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView, so events stop reaching this fragment once it
        // is destroyed.
        RxBus.unRegister("cn.nhdc.oneapp.task")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
