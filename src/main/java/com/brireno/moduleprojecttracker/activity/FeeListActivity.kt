/*
 * Shows a project's cost entries in a list, filtered by cost category, month and a price-sort
 * toggle, with a cumulative total above the list. init sets up the list adapter and click
 * handlers, sets the month to the current one, then fetches the category names and the total. The
 * category popup and the year picker change shared state (categoryIndex and month). They then call
 * refreshFeedList, which passes the filters to the adapter, and getCostTotalAmount, which fetches
 * the total again. Requests run on a main-thread scope that onDestroy cancels.
 */
package com.brireno.moduleprojecttracker.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.YearPickerDialog
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.adapter.CostOutlayAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopup
import com.brireno.moduleprojecttracker.net.AppDataManager
import app.util.NumberFormatter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import java.util.ArrayList
import java.util.Calendar
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FeeListActivity : BaseActivity(), CoroutineScope {
    /**
     * coroutineContext delegates to this scope, so every launch runs on the main thread and is
     * cancelled together in onDestroy.
     */
    private val scope = MainScope()
    private lateinit var mFeeAdapter: CostOutlayAdapter
    private var projectCode = ""
    /**
     * Index 0 is always "全部", added in init before any lookup. Fetched category names are appended
     * after it, and categoryIndex indexes into this list.
     */
    private var categories: MutableList<String> = ArrayList()
    var categoryIndex = 0
    /**
     * Held as "year-month" with an unpadded month, so March is stored as "-3". showYearPicker
     * parses it back by splitting on "-".
     */
    private var month = ""

    private class CategoryChooseListener(private val list: List<String>, private val activity: FeeListActivity, private val view: View) : CategoryAdapter.CategoryItemSelectedListener {
        override fun onItemSelected(i: Int) {
            val category = list[i]
            // Choosing the "全部" entry shows the "费用科目" placeholder instead of a category name.
            activity.findViewById<TextView>(R.id.feeCategoryTv).text = if (category == "全部") "费用科目" else category
            activity.categoryIndex = i
            // Both the total and the list depend on the category, so both are refreshed.
            activity.getCostTotalAmount()
            activity.refreshFeedList()
        }
    }

    private fun showCategoryDialog(view: View) {
        // The current index is passed so the popup can open with the present choice selected.
        val categoryPopup = CategoryPopup(this, categories, categoryIndex)
        categoryPopup.setListener(CategoryChooseListener(categories, this, view))
        categoryPopup.toggle(view)
    }

    private fun getCostCategories() {
        launch {
            try {
                val res = AppDataManager.getInstance(this@FeeListActivity).getCostCategories(projectCode)

                // On a non-"0000" code or an empty body, the list keeps only "全部".
                if (res.code != "0000" || res.body.isNullOrEmpty()) {
                    return@launch
                }

                // Appends without clearing, which is fine because init calls this only once.
                categories.addAll(res.body!!)
            } catch (e: Exception) {
                // request failures are ignored
            }
        }
    }

    private fun getCostTotalAmount() {
        launch {
            try {
                // An index outside the list throws here, and the catch below swallows it.
                val category = categories[categoryIndex]

                val payload: HashMap<String, Any?> = HashMap()
                payload["projCode"] = projectCode
                payload["month"] = month
                // "全部" leaves the costName key out of the payload entirely.
                if (category != "全部") {
                    payload["costName"] = category
                }

                val tabCount = AppDataManager.getInstance(this@FeeListActivity).getCostTotalAmount(payload)

                if (tabCount.code != "0000") {
                    return@launch
                }

                // A null body counts as 0, and the amount is shown in units of 10000. For example,
                // 125000.0 becomes 12.5.
                val count = (tabCount.body ?: 0.0) / 10000
                val text = "累计金额：" + NumberFormatter.formatNumber(count) + "万"

                val spannableStringBuilder = SpannableString(text)
                // The span starts at 5, the length of the "累计金额：" prefix, so only the number and
                // "万" are coloured.
                spannableStringBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#4AB16D")), 5, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.totalPriceTv).text = spannableStringBuilder
            } catch (e: Exception) {
                // request failures are ignored
            }
        }
    }

    private fun refreshFeedList() {
        // The sort flag is the view's selected state, which the priceSortTv click handler flips.
        val sort = findViewById<TextView>(R.id.priceSortTv).isSelected
        val category = categories[categoryIndex]

        // The adapter expects an empty string when no category filter applies.
        mFeeAdapter.applyFilters(if (category == "全部") "" else category, month, sort)
    }

    private fun showYearPicker() {
        val dialog = YearPickerDialog(this)
        dialog.setOnDateChooseListener(object : YearPickerDialog.OnDateChooseListener {
            override fun onDateChoose(year: Int, month: Int) {
                val cal = Calendar.getInstance()
                // Calendar.MONTH is zero-based, hence the +1 before comparing with the picker's
                // month.
                if (cal[Calendar.YEAR] == year && cal[Calendar.MONTH] + 1 == month) {
                    findViewById<TextView>(R.id.dateCategoryTv).text = "本月"
                } else {
                    findViewById<TextView>(R.id.dateCategoryTv).text = "$year/$month"
                }
                // Uses the same unpadded format as init, so the parse below works the next time
                // the picker opens.
                this@FeeListActivity.month = "$year-$month"
                refreshFeedList()
                getCostTotalAmount()
            }
        })

        try {
            // Preselects the stored year and month. If the split or toInt fails, the picker opens
            // with its defaults.
            val mm = month.split("-")
            dialog.show(mm[0].toInt(), mm[1].toInt())
        } catch (e: Exception) {
            dialog.show()
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_fee_list
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Order matters here: "全部" must be in categories and month must be set before
     * getCostTotalAmount reads them, and mFeeAdapter must exist before any listener uses it.
     */
    override fun init() {
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        setTitleBarBackEnable(titleBar)
        findViewById<TextView>(R.id.feeCategoryTv).setOnClickListenerWithTrigger {
            showCategoryDialog(it)
        }
        findViewById<TextView>(R.id.dateCategoryTv).setOnClickListenerWithTrigger {
            showYearPicker()
        }
        findViewById<TextView>(R.id.priceSortTv).setOnClickListenerWithTrigger {
            // Sorting does not change the total, so only the list filters are applied again.
            val view = findViewById(R.id.priceSortTv) as TextView
            val isSelected = view.isSelected
            view.isSelected = !isSelected
            refreshFeedList()
        }

        categories.add("全部")
        // A missing extra leaves projectCode empty, and requests still run with that empty value.
        projectCode = intent.getStringExtra("projectCode") ?: ""

        mFeeAdapter = CostOutlayAdapter(this, projectCode)
        findViewById<RecyclerView>(R.id.recycleView).apply {
            layoutManager = LinearLayoutManager(this@FeeListActivity)
            adapter = mFeeAdapter
        }

        findViewById<CustomSmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh and load-more are delegated to the adapter, which is given the
                // layout.
                mFeeAdapter.refresh(findViewById(R.id.refreshLayout))
            }
        })
        findViewById<CustomSmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mFeeAdapter.loadMore(findViewById(R.id.refreshLayout))
            }
        })

        val now = Calendar.getInstance()
        val month = now[Calendar.MONTH] + 1
        this.month = "${now[Calendar.YEAR]}-$month"

        getCostCategories()
        // Runs alongside the category fetch with categoryIndex 0, so it does not wait for the
        // fetched names.
        getCostTotalAmount()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is CoroutineScope.cancel on the activity, which cancels the scope's job and any
        // request still pending.
        cancel()
    }

    companion object {
        fun start(context: Context, projectCode: String) {
            val intent = Intent(context, FeeListActivity::class.java)
            // The key must match the one init reads with getStringExtra.
            intent.putExtra("projectCode", projectCode)
            context.startActivity(intent)
        }
    }
}
