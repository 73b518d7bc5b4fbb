/*
 * Shows one project's signing records for a single month, with filtering by adviser, sorting by
 * amount and a highlighted total. The month defaults to the current one in init and can then be
 * changed through the year picker. Either way it goes to loadSignList, which posts the project
 * code and the month as year-dash-two-digit-month and passes the result, or null, to showNotes.
 * showNotes stores the raw list, rebuilds the adviser categories with "全部" first and then calls
 * filterByAdviser. The category popup also calls filterByAdviser directly. filterByAdviser hands
 * the adapter the matching rows together with the price toggle's selected state, and it recomputes
 * the total.
 */
package com.brireno.moduleprojecttracker.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.YearPickerDialog
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.adapter.SignListAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopup
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.SignNotesBean
import app.util.NumberFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Calendar
import kotlin.coroutines.CoroutineContext

class SignListActivity : BaseActivity(), CoroutineScope {
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
    private lateinit var mSignAdapter: SignListAdapter
    private val scope = MainScope()
    private var projectCode = ""
    /**
     * Rebuilt on every load; after showNotes, index 0 holds "全部" and every other entry is a
     * distinct adviser from the data.
     */
    private val categories = mutableListOf<String>()
    /**
     * Holds the unfiltered records from the last load and is null when that load failed;
     * filterByAdviser always reads from here.
     */
    private var signNotes: List<SignNotesBean>? = null
    /**
     * Index into categories; showNotes resets it to 0 after each load.
     */
    private var selectedCategoryIndex = 0
    /**
     * Stored as year, a dash and a zero-padded month, the same format that loadSignList sends and
     * that showYearPicker parses back.
     */
    private var selectedMonth = ""

    companion object {
        fun launch(context: Context, projectCode: String) {
            val intent = Intent(context, SignListActivity::class.java)
            intent.putExtra("projectCode", projectCode)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_sign_list
    }

    private fun showCategoryPicker(anchor: View) {
        val categoryList = categories
        val popup = CategoryPopup(this@SignListActivity, categoryList, selectedCategoryIndex)
        popup.setListener(
            object: CategoryAdapter.CategoryItemSelectedListener {
                override fun onItemSelected(position: Int) {
                    // categoryList is the same list object as categories, so the label and the
                    // filter always use the same entry.
                    findViewById<TextView>(R.id.feeCategoryTv).text = categoryList[position]
                    selectedCategoryIndex = position
                    filterByAdviser(categories[selectedCategoryIndex])
                }
            }
        )
        popup.toggle(anchor)
    }

    private fun showYearPicker() {
        YearPickerDialog(this).apply {
            setOnDateChooseListener(object : YearPickerDialog.OnDateChooseListener {
                override fun onDateChoose(year: Int, month: Int) {
                    val c = Calendar.getInstance()
                    // Calendar.MONTH is zero-based, so one is added before comparing it with the
                    // picker's month; the current month is labelled "本月" and any other month is
                    // shown as year/month without padding.
                    if (c.get((Calendar.YEAR)) == year && (c.get(Calendar.MONTH) + 1) == month) {
                        findViewById<TextView>(R.id.dateCategoryTv).text = "本月"
                    } else {
                        findViewById<TextView>(R.id.dateCategoryTv).text = "$year/$month"
                    }
                    // Padding turns month 3 into "-03", which keeps the format that init produces.
                    selectedMonth = if (month < 10) "$year-0$month" else "$year-$month"
                    loadSignList(selectedMonth)
                }

            })
        }.apply {
            // Reopens the picker on the month already chosen; if selectedMonth is empty or
            // malformed, the split or toInt throws and the picker opens with its defaults instead.
            try {
                val split = selectedMonth.split("-")
                show(split[0].toInt(), split[1].toInt())
            } catch (ex: Exception) {
                show()
            }
        }
    }

    override fun init() {
        setTitleBarBackEnable(findViewById<TitleBar>(R.id.title_bar))
        findViewById<TextView>(R.id.feeCategoryTv).setOnClickListenerWithTrigger {
            showCategoryPicker(it)
        }
        findViewById<TextView>(R.id.dateCategoryTv).setOnClickListenerWithTrigger {
            showYearPicker()
        }
        findViewById<TextView>(R.id.priceSortTv).setOnClickListenerWithTrigger {
            // Flipping the selected state flips the sort direction, and filterByAdviser reads the
            // same flag, so later filtering keeps that order.
            findViewById<TextView>(R.id.priceSortTv).isSelected = !findViewById<TextView>(R.id.priceSortTv).isSelected
            mSignAdapter.sortByMoney(findViewById<TextView>(R.id.priceSortTv).isSelected)
        }
        projectCode = intent.getStringExtra("projectCode") ?: ""
        // Refresh and load-more are both disabled, so the data is reloaded only when the month
        // changes.
        findViewById<CustomSmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        findViewById<CustomSmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        mSignAdapter = SignListAdapter(this)
        findViewById<RecyclerView>(R.id.recycleView).apply {
            layoutManager = LinearLayoutManager(this@SignListActivity)
            adapter = mSignAdapter
        }
        val calendar = Calendar.getInstance()
        // MONTH is zero-based; for example July gives 7, and the month is then padded to "-07".
        val monthValue = calendar.get(Calendar.MONTH) + 1
        selectedMonth =
            if (monthValue < 10) "${calendar.get(Calendar.YEAR)}-0${monthValue}" else "${
                calendar.get(Calendar.YEAR)
            }-${monthValue}"
        loadSignList(selectedMonth)
    }

    private fun loadSignList(month: String) {
        launch {
            try {
                val payJsonObject = JsonObject().apply {
                    this.addProperty("projCode", projectCode)
                    this.addProperty("month", month)
                }
                val result =
                    TrackerDataManager.getInstance(this@SignListActivity)
                        .signList(
                            TrackerDataManager.getRequestBody(payJsonObject.toString())
                        )
                // A non-"0000" code and an exception both pass null, which leaves only "全部" in the
                // categories, an empty list and a total of 0.
                if (result.code == "0000") {
                    showNotes(result.body)
                } else {
                    showNotes(null)
                }
            } catch (e: Exception) {
                showNotes(null)
            }
        }
    }

    private fun showNotes(data: List<SignNotesBean>?) {
        signNotes = data
        categories.clear()
        selectedCategoryIndex = 0
        // The previous adviser may not appear in the new month's data, so the label and the index
        // go back to the all-advisers state.
        findViewById<TextView>(R.id.feeCategoryTv).text = "置业顾问"
        categories.add("全部")
        data?.forEach {
            // Duplicates are skipped, so each adviser is listed once, in the order first seen.
            if (!categories.contains(it.adviser)) {
                categories.add(it.adviser)
            }
        }
        // Index 0 always exists here because "全部" was added just above.
        filterByAdviser(categories[selectedCategoryIndex])
    }

    fun filterByAdviser(adviser: String) {
        try {
            var filtered = mutableListOf<SignNotesBean>()
            var sum=0.0
            signNotes?.forEach {
                // "全部" matches every record; any other value keeps only that adviser's rows, and
                // their signmoney adds to the sum.
                if (adviser == "全部" || adviser == it.adviser) {
                    sum=sum+it.signmoney
                    filtered.add(it)
                }
            }
            mSignAdapter.updateData(filtered, findViewById<TextView>(R.id.priceSortTv).isSelected)
            // The sum is divided by 10000 to express it in 万, so for example 1,250,000 becomes 125
            // before NumberFormatter formats it.
            val sumStr="累计金额：${NumberFormatter.formatNumber(sum/10000)}万"
            val spannableString = SpannableString(sumStr)
            val newColor = Color.parseColor("#4AB16D")
            // The span starts at 5 to skip the five-character prefix "累计金额：", so only the amount
            // and its unit are coloured.
            spannableString.setSpan(ForegroundColorSpan(newColor), 5, sumStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.totalPriceTv).text = spannableString
        } catch (ex: Exception) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops a month load that is still pending so it cannot update views
        // after the activity is destroyed.
        scope.cancel()
    }
}
