/*
 * Lists the current user's recent reading history from the local scan history table, with
 * pull-to-refresh and load-more turned off. init sets up the title bar, then reads the rows for
 * UserHelper's userId inside runBlocking, so the calling thread waits for the query before the
 * list or empty view is shown.
 */
package com.brireno.oneapp.ui

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.UserHelper
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.ui.adapter.ScanHistoryAdapter
import kotlinx.android.synthetic.main.activity_list.*
import kotlinx.coroutines.runBlocking

class DocumentHistoryActivity : BaseActivity() {
    override fun getLayoutID(): Int {
       return R.layout.activity_list
    }

    override fun init() {
        setTitleBarBackEnable(title_bar)
        title_bar.setTitle("最近阅读")
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)

        runBlocking {
            val scanHistoryDao = AppDatabaseHolder.getInstance(this@DocumentHistoryActivity).scanHistoryDao()
            val userId = UserHelper.getInstance().userId
            val dataList = scanHistoryDao.getAll(userId)

            // A null or empty result shows emptyTv in place of the list.
            if (dataList.isNullOrEmpty()) {
                emptyTv.visibility = View.VISIBLE
                recycleView.visibility = View.GONE

            } else {
                // The adapter receives the full list once; nothing here reloads it.
                val adapter = ScanHistoryAdapter(this@DocumentHistoryActivity, dataList)
                recycleView.layoutManager = LinearLayoutManager(this@DocumentHistoryActivity)
                recycleView.adapter = adapter
            }
        }
    }

}
