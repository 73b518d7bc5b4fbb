/*
 * Shows an expandable list of managers, each with its projects. The data is fetched again in
 * onResume, so the list reloads every time the screen returns to the foreground, including after
 * the add screen opened from the title bar's right button. showManagers replaces null project
 * lists with empty ones. It creates the adapter and the child-click handler on the first load and
 * only passes new data to that adapter afterwards.
 */
package com.brireno.moduletravel.activity

import android.content.Context
import android.content.Intent
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduletravel.R
import app.travel.adapter.ManagerExpandAdapter
import com.brireno.moduletravel.net.TravelDataManager
import com.brireno.moduletravel.net.data.manager.ManagerData
import kotlinx.android.synthetic.main.travel_activity_manage_list.*

class ManageListActivity : BaseActivity() {

    // Null until the first accepted load; reused for every later load.
    private var adapter: ManagerExpandAdapter? = null

    override fun getLayoutID(): Int = R.layout.travel_activity_manage_list

    override fun init() {
        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightBtnClicked() {
                AddManageActivity.start(this@ManageListActivity)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in init covers the first display and every return to this
        // screen.
        loadManagers()
    }

    private fun loadManagers() {
        val disposable = TravelDataManager.getInstance(this).getProjectList()
                .compose(RxSchedulers.compose())
                .subscribeWith(object : ResponseCallBack<ResponseModel<MutableList<ManagerData>>>() {
                    override fun success(data: ResponseModel<MutableList<ManagerData>>) {
                        // Any other code, a null body or a failure leaves the current list
                        // untouched.
                        if (data.code == "0000") {
                            data.body?.let { showManagers(it) }
                        }
                    }

                    override fun failure(errorCode: Int, message: String) {

                    }
                })
        addDisposable(disposable)
    }


    private fun showManagers(list: MutableList<ManagerData>) {
        // Null projects become empty lists before the adapter sees the data, so each group has a
        // non-null child list.
        list.forEach {managerData->
            if (managerData.projects == null) {
                managerData.projects = arrayListOf()
            }
        }
        if (adapter == null) {
            adapter = ManagerExpandAdapter(this, list)
            list_view.setAdapter(adapter)
            // ChildClickListener returns true for every child click, consuming it so tapping a
            // child does nothing.
            list_view.setOnChildClickListener(ChildClickListener)
        } else {
            // Later loads reuse the existing adapter, so the child-click listener is set only
            // once.
            adapter?.updateData(list)
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ManageListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
