/*
 * Shows a project's consumer list in a RecyclerView, filtered by channel, review state and month.
 * `start` passes the project code as an intent extra, and `init` reads it before building the
 * adapter. Two category popups and a year/month picker each store their choice and call
 * `refreshList`, which maps "全部" to an empty filter and hands channel, month and state to the
 * adapter. Channel options begin with only "全部" and are extended by a coroutine in the activity's
 * `MainScope`, which `onDestroy` cancels.
 */
package com.brireno.moduleprojecttracker.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.dialog.YearPickerDialog
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.adapter.RiskCustomerAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopup
import com.brireno.moduleprojecttracker.net.AppDataManager
import kotlinx.android.synthetic.main.tracker_activity_risk_consumer_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ConsumerListActivity : BaseActivity(), CoroutineScope by MainScope() {

    companion object {
        fun start(context: Context, projectCode: String){
            val intent = Intent(context, ConsumerListActivity::class.java)
            intent.putExtra("projectCode", projectCode)
            context.startActivity(intent)
        }
    }

    /**
     * Indices into the category lists; index 0 is always "全部", so the screen opens with no channel
     * or state filter.
     */
    private var selectedChannelIndex = 0
    private var selectedStateIndex = 0

    private lateinit var mConsumerListAdapter: RiskCustomerAdapter
    private var projectCode: String = ""
    /**
     * Empty until a date is chosen; after that it holds year and month joined by a hyphen, with
     * the month unpadded (5 stays "5"), and `showDatePicker` splits it back.
     */
    private var mMonth: String = ""

    /**
     * Entry 0 is "全部"; fetched channels are appended after it, so the existing indices stay valid.
     */
    private val mChannelCategories = mutableListOf<String>()
    private val mStateCategories = mutableListOf<String>()

    override fun getLayoutID(): Int = R.layout.tracker_activity_risk_consumer_list

    override fun init() {
        mChannelCategories.add("全部")
        mStateCategories.add("全部")
        mStateCategories.add("风险")
        mStateCategories.add("正常")
        title_bar.apply {
            projectCode = intent.getStringExtra("projectCode")?:""
            setTitleBarBackEnable(this)
        }

        channelTv.setOnClickListenerWithTrigger { v ->
            val categoryDialog = CategoryPopup(this, mChannelCategories, selectedChannelIndex)
            categoryDialog.setListener(object : CategoryAdapter.CategoryItemSelectedListener{
                override fun onItemSelected(index: Int) {
                    val channel  = mChannelCategories[index]
                    // Choosing "全部" restores the placeholder label instead of showing "全部".
                    channelTv.text = if (channel== "全部") "所属渠道" else channel
                    selectedChannelIndex = index
                    refreshList()
                }
            })
            categoryDialog.toggle(v)
        }
        stateTv.setOnClickListenerWithTrigger { v ->
            val categoryDialog = CategoryPopup(this, mStateCategories, selectedStateIndex)
            categoryDialog.setListener(object : CategoryAdapter.CategoryItemSelectedListener{
                override fun onItemSelected(index: Int) {
                    val state  = mStateCategories[index]
                    stateTv.text = if (state== "全部") "复核状态" else state
                    selectedStateIndex = index
                    refreshList()
                }
            })
            categoryDialog.toggle(v)
        }

        dateCategoryTv.setOnClickListenerWithTrigger {
            showDatePicker()
        }

        // Built after `projectCode` is read, so the adapter gets the extra or "" if it was absent.
        mConsumerListAdapter = RiskCustomerAdapter(this, projectCode)
        recycleView.layoutManager = LinearLayoutManager(this)
        recycleView.adapter = mConsumerListAdapter

        // With load-more off, pull-to-refresh is the only gesture the layout offers.
        smart_refresh_layout.setEnableLoadMore(false)
        smart_refresh_layout.setOnRefreshListener {
            mConsumerListAdapter.refresh(smart_refresh_layout)
        }
        smart_refresh_layout.setOnLoadMoreListener {
            mConsumerListAdapter.loadMore(smart_refresh_layout)
        }

        getRiskChannels()
    }

    private fun refreshList(){
        val channel = mChannelCategories[selectedChannelIndex]
        val y = if (channel == "全部") "" else channel
        val state = mStateCategories[selectedStateIndex]
        val s = if (state == "全部") "" else state
        mConsumerListAdapter.applyFilters(y, mMonth, s)
    }

    private fun showDatePicker(){
        val datePickerDialog = YearPickerDialog(this)
        datePickerDialog.setOnDateChooseListener(object : YearPickerDialog.OnDateChooseListener{
            override fun onDateChoose(year: Int, month: Int) {
                dateCategoryTv.text = "$year/$month"
                mMonth = "$year-$month"
                refreshList()
            }
        })
        // While `mMonth` is empty, `split` returns [""] and `toInt` throws, so the picker opens
        // with its own default. Once a date is stored, both parts parse and preselect it.
        try {
            val split = mMonth.split("-")
            datePickerDialog.show(split[0].toInt(), split[1].toInt())
        }catch (e: Exception){
            datePickerDialog.show()
        }

    }

    //加载风险渠道
    private fun getRiskChannels(){
        // Runs on the main scope, so the category list is changed on the main thread.
        launch {
            try {
                val dataModel = AppDataManager.getInstance(this@ConsumerListActivity)
                    .getRiskChannels(projectCode)
                // Channels are appended only for code "0000" with a non-empty body. Any exception
                // is swallowed, leaving just "全部".
                if (dataModel.code == "0000") {
                    dataModel.body?.let {
                        if (it.isNotEmpty())
                            mChannelCategories.addAll(it)
                    }
                }
            } catch (e: Exception) {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the `MainScope`, stopping a channel fetch that is still pending.
        cancel()
    }
}
