/*
 * Hosts a pull-to-refresh alert list. All data loading is left to AlertListAdapter, which also
 * receives the total-count view, and each refresh or load-more gesture hands it the refresh
 * container.
 */
package com.brireno.modulecommand.ui.alert

import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulecommand.R
import com.brireno.modulecommand.adapter.AlertListAdapter
import kotlinx.android.synthetic.main.command_activity_alert_list.*

class AlertListActivity : BaseActivity() {

    // Assigned in init before the refresh listeners are registered, so those listeners never see
    // it uninitialised.
    private lateinit var mAlertAdapter: AlertListAdapter
    override fun getLayoutID(): Int {
        return R.layout.command_activity_alert_list

    }

    override fun init() {

        setTitleBarBackEnable(title_bar)

        alertSmartRefresh.setEnableRefresh(true)
        alertSmartRefresh.setEnableLoadMore(true)

        mAlertAdapter = AlertListAdapter(this, recycleView, totalCountTv)
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = mAlertAdapter
        // The refresh container is passed in so the adapter can end the loading state itself.
        alertSmartRefresh.setOnLoadMoreListener {
            mAlertAdapter.loadMore(alertSmartRefresh)
        }
        alertSmartRefresh.setOnRefreshListener {
            mAlertAdapter.refresh(alertSmartRefresh)
        }
    }
}
