/*
 * Shows a paged, pull-to-refresh list of risks for one project stage code, which arrives through
 * the launching intent. init attaches the adapter to the RecyclerView and registers refresh and
 * load-more listeners, and both of them call planRisk. init also calls planRisk once at startup.
 * planRisk sends the current item count as the start offset and that count plus 15 as the end, and
 * it appends a successful body to the adapter. Requests run on a MainScope that onDestroy cancels.
 */
package com.brireno.moduleprojecttracker.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.RiskListAdapter
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class RiskListActivity : BaseActivity(), CoroutineScope {
    /**
     * The activity is its own CoroutineScope by delegating to scope, so the bare launch calls run
     * on the main dispatcher and stop when scope is cancelled.
     */
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
    private lateinit var riskAdapter: RiskListAdapter
    private val scope = MainScope()
    private var proStageCode = ""

    companion object {
        @JvmStatic
        fun launch(context: Context, proStageCode: String) {
            context.startActivity(
                Intent(
                    context, RiskListActivity::class.java
                ).putExtra("proStageCode", proStageCode)
            )
        }
    }

    // Loads the next page of risks, starting after the items already shown
    private fun planRisk() {
        launch {
            try {
                // The offset comes from the items already held, so with 30 shown the request
                // covers 30 to 45, and right after a refresh clears the list it starts at 0.
                val size = riskAdapter.mDatas.size
                val payJsonObject = JsonObject().apply {
                    this.addProperty("proStageCode", proStageCode)
                    this.addProperty("startSize", size)
                    this.addProperty("currentSize", size+15)
                }
                val result =
                    TrackerDataManager.getInstance(this@RiskListActivity)
                        .planRisk(
                            TrackerDataManager.getRequestBody(payJsonObject.toString())
                        )
                // Only code "0000" appends rows; any other code, or an exception, leaves the list
                // as it was.
                if (result.code == "0000") {
                    riskAdapter.addData(result.body)
                }
            } catch (ex: java.lang.Exception) {

            } finally {
                // This sits in finally so that the refresh and load-more indicators stop after
                // success, failure or exception alike.
                findViewById<CustomSmartRefreshLayout>(R.id.refresh).finishRefresh()
                findViewById<CustomSmartRefreshLayout>(R.id.refresh).finishLoadMore()
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_risk_list
    }

    override fun init() {
        // A missing extra becomes an empty stage code rather than null.
        proStageCode=intent.getStringExtra("proStageCode")?:""
        setTitleBarBackEnable(findViewById<TitleBar>(R.id.title_bar))
        riskAdapter = RiskListAdapter(this)
        findViewById<RecyclerView>(R.id.recycleView).apply {
            layoutManager = LinearLayoutManager(this@RiskListActivity)
            adapter = riskAdapter
        }
        findViewById<CustomSmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            // Clearing the data before loading resets the offset computed in planRisk to 0, so the
            // first page is fetched again.
            riskAdapter.mDatas.clear()
            planRisk()
        }
        findViewById<CustomSmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
           planRisk()
        }
        planRisk()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops requests that are still pending once the activity is gone.
        scope.cancel()
    }
}
