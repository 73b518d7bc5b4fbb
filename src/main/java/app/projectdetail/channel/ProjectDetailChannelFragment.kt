/*
 * Fills a project detail tab with channel risk data fetched through TrackerDataManager. bind shows
 * the content area, stores the project code and starts three separate coroutine requests: summary
 * counts, per-channel ratios and the latest risk customers. The channel ratio response is cached
 * in channelRatios, so renderChart can redraw when the chart type changes without a new request. A
 * new date selection fetches the ratios again for that range. Each request changes views only when
 * the response code is "0000" and silently drops any exception. bind must run after the view
 * exists, because every step calls requireView.
 */
package app.projectdetail.channel

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.activity.ConsumerListActivity
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopupWindow
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.ProjectDetailBean
import com.brireno.moduleprojecttracker.net.data.RiskChannelRatioBean
import com.brireno.moduleprojecttracker.net.data.RiskCustomerBean
import app.util.NumberFormatter
import com.brireno.moduleprojecttracker.widget.MutableBarCombinedWidget
import com.brireno.moduleprojecttracker.widget.chart.data.ChartSummaryBean
import kotlinx.coroutines.launch

class ProjectDetailChannelFragment: BaseFragment() {
    // 0: customer counts per channel, 1: unsettled commission amount
    private var chartType = 0
    /**
     * Index of the selected date option (0, 1 or 2). The date handler maps it to request type 1, 2
     * or 3, and it is passed to the popup as the preselected row.
     */
    private var dateCategory = 0
    /**
     * Last channel list returned by channelRatio. It is null until the first successful response,
     * and in that case renderChart draws only the legend with no bars or line points.
     */
    private var channelRatios: List<RiskChannelRatioBean>? = null
    /**
     * Set only by bind. It is read by every request body and by the customer list launch.
     */
    var projectCode = ""
        private set

    /**
     * Colors the text from start to its end. Each caller passes the length of its label prefix, so
     * only the value is colored; for example, "渠道：" is 3 characters, so start 3 colors what
     * follows it.
     */
    private fun colorSpan(text: String, start: Int, color: Int): SpannableString {
        val ss = SpannableString(text)
        ss.setSpan(ForegroundColorSpan(color), start, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return ss
    }

    /**
     * projectCode is set before the three requests because each request body is built from it. The
     * ratio request starts with type 1, which matches the default date index 0.
     */
    fun bind(projectDetailBean: ProjectDetailBean) {
        requireView().findViewById<TextView>(R.id.emptyChannelTv).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.channelContentLt).visibility = View.VISIBLE

        projectCode = projectDetailBean.parentcode

        // The three launches run concurrently, so their view updates can arrive in any order.
        riskControlStatistics()
        channelRatio(1)
        costNewOutlays()
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_project_detail_channel
    }

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_channel_customer_list).setOnClickListenerWithTrigger {
            // Passes the project code as it is at click time.
            ConsumerListActivity.start(context!!, projectCode)
        }

        // The item list is rebuilt on each click, and the current chartType is passed so the popup
        // marks the active row.
        requireView().findViewById<TextView>(R.id.typeCategoryTv).setOnClickListenerWithTrigger {
            val items = mutableListOf<String>()
            items.add("风险比例")
            items.add("不结佣金额")
            val popupWindow = CategoryPopupWindow(context!!, items, chartType)
            popupWindow.setSelectionListener(object : CategoryAdapter.CategoryItemSelectedListener {
                override fun onItemSelected(pos: Int) {
                    requireView().findViewById<TextView>(R.id.typeCategoryTv).text = items[pos]
                    // chartType must be set before renderChart because renderChart branches on it;
                    // the redraw reuses channelRatios and makes no network call.
                    chartType = pos
                    renderChart()
                }
            })
            popupWindow.showAnchored(it)
        }

        requireView().findViewById<TextView>(R.id.dateCategoryTv).setOnClickListenerWithTrigger {
            val items = mutableListOf<String>()
            items.add("最近七日")
            items.add("最近一月")
            items.add("全部")
            val popupWindow = CategoryPopupWindow(context!!, items, dateCategory)
            popupWindow.setSelectionListener(object : CategoryAdapter.CategoryItemSelectedListener {
                override fun onItemSelected(pos: Int) {
                    requireView().findViewById<TextView>(R.id.dateCategoryTv).text = items[pos]
                    dateCategory = pos

                    // Maps the date index to the request type: 0 → 1, 1 → 2, and any other value →
                    // 3.
                    when (pos) {
                        0 -> {
                            channelRatio(1)
                        }

                        1 -> {
                            channelRatio(2)
                        }

                        else -> {
                            channelRatio(3)
                        }
                    }
                }
            })
            popupWindow.showAnchored(it)
        }
    }

    /**
     * Posts projCode and uses only the first element of the returned list; a null or empty list
     * leaves the summary views unchanged.
     */
    private fun riskControlStatistics() {
        launch {
            // Any exception is swallowed, including a NullPointerException from context!! or an
            // IllegalStateException from requireView once the fragment is detached, and the views
            // keep their previous text.
            try {
                val body = JsonObject().apply {
                    addProperty("projCode", projectCode)
                }
                val requestBody = TrackerDataManager.getRequestBody(body.toString())
                val manager = TrackerDataManager.getInstance(context!!)
                val response = manager.riskControlStatistics(requestBody)
                if (response.code == "0000") {
                    val list = response.body
                    if (list != null && list.size > 0) {
                        val item = list[0]
                        val normalCustomerCount = requireView().findViewById<TextView>(R.id.normalCustomerCountTv)
                        // Null counts are shown as 0, followed by the unit suffix.
                        normalCustomerCount.text = "${NumberFormatter.formatInteger(item.normalcustomercount ?: 0)}组"
                        val riskCustomerCount = requireView().findViewById<TextView>(R.id.riskCustomerCountTv)
                        riskCustomerCount.text = "${NumberFormatter.formatInteger(item.riskcustomercount ?: 0)}组"

                        val noSettleAmount = requireView().findViewById<TextView>(R.id.noSettleAmountTv)
                        // A null or exactly zero amount skips the formatter and shows "0万".
                        // Otherwise the amount is divided by 10000, so 25000 becomes 2.5 before it
                        // is formatted.
                        if ((item.nosettleamount ?: 0.0) == 0.0){
                            noSettleAmount.text = "0万"
                        }else{
                            noSettleAmount.text = "${NumberFormatter.formatNumber((item.nosettleamount ?: 0.0) / 10000)}万"
                        }
                        val riskAverageRatio = requireView().findViewById<TextView>(R.id.riskAverageRatioTv)
                        // The ratio is treated as a fraction and scaled to a percentage, so 0.125
                        // is passed to the formatter as 12.5.
                        riskAverageRatio.text = "${NumberFormatter.formatNumber((item.riskaverageratio ?: 0.0)*100)}%"
                    }
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * type is 1, 2 or 3 from the date selection. On success the body is cached even if it is null,
     * and then the chart is redrawn.
     */
    private fun channelRatio(type: Int) {
        launch {
            try {
                val body = JsonObject().apply {
                    addProperty("projCode", projectCode)
                    addProperty("type", type)
                }
                val requestBody = TrackerDataManager.getRequestBody(body.toString())
                val manager = TrackerDataManager.getInstance(context!!)
                val response = manager.channelRatio(requestBody)
                if (response.code == "0000") {
                    // Overlapping requests each overwrite the cache, so the response that arrives
                    // last decides what is drawn.
                    channelRatios = response.body
                    renderChart()
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Builds bar entries, the risk-percentage line, x-axis labels, bar colors and legend entries
     * from channelRatios according to chartType, then hands them all to the chart widget.
     */
    private fun renderChart(){
        val values: MutableList<BarEntry> = ArrayList()
        val lineList: MutableList<Entry> = ArrayList()
        val xLabels:MutableList<String> = ArrayList()
        val colors: MutableList<Int> = ArrayList()
        val summaryList = mutableListOf<ChartSummaryBean>()

        // Type 0 stacks two values in each bar, so it needs two colors. Any other type draws one
        // value per bar with one color.
        if (chartType == 0) {
            colors.add(Color.parseColor("#87DEF4"))
            colors.add(Color.parseColor("#5CA9ED"))
            summaryList.add(ChartSummaryBean(Color.parseColor("#87DEF4"), "渠道正常成交客户(组)", 0))
            summaryList.add(ChartSummaryBean(Color.parseColor("#5CA9ED"), "渠道风险客户(组)", 0))
        } else {
            colors.add(Color.parseColor("#877AD6"))
            summaryList.add(ChartSummaryBean(Color.parseColor("#877AD6"), "不结佣金额(万)", 0))
        }
        // This legend entry is added in both modes because the percentage line is always drawn.
        summaryList.add(ChartSummaryBean(Color.parseColor("#FECE4D"), "风险比例", 1))

        if (!channelRatios.isNullOrEmpty()) {
            channelRatios!!.forEachIndexed { index, riskRankingBean ->
                xLabels.add(riskRankingBean.channel)
                val riskCustomerCount = riskRankingBean.riskcustomercount ?: 0
                val normalCustomerCount = riskRankingBean.normalcustomercount ?: 0
                val noSettleAmount = riskRankingBean.nosettleamount ?: 0.0
                if (chartType == 0) {
                    // Stack order is normal then risk, which matches the order of the two colors
                    // added above.
                    values.add(BarEntry(index.toFloat(), floatArrayOf(normalCustomerCount.toFloat(), riskCustomerCount.toFloat())))
                } else {
                    // The amount is plotted as the raw value, without the division by 10000 used
                    // in the summary text.
                    values.add(BarEntry(index.toFloat(), noSettleAmount.toFloat()))
                }
                // Risk share in percent, for example 3 risk and 9 normal gives 300 / 12 = 25.
                // A channel with both counts at zero is drawn at 0.
                val totalCustomerCount = riskCustomerCount + normalCustomerCount
                // The x value is the list index, so each point lines up with the bar and label at
                // the same position.
                lineList.add(Entry(index.toFloat(), if (totalCustomerCount == 0) 0f else ((riskCustomerCount * 100f) / totalCustomerCount)))
            }
        }
        // When there is no data, the chart receives empty value lists but still gets the legend.
        val chart = requireView().findViewById<MutableBarCombinedWidget>(R.id.cw_channel_chart)
        chart.setSummaryBeans(summaryList)
        chart.setChartData(values,lineList, xLabels, colors)
    }

    /**
     * Clears the container first, so each response replaces the rows instead of adding to them; a
     * null list leaves the container empty.
     */
    @SuppressLint("SetTextI18n")
    private fun renderRiskCustomers(list: List<RiskCustomerBean>?){
        requireView().findViewById<LinearLayout>(R.id.ll_channel_risk_customer).removeAllViews()

        list?.forEach {
            val view = LayoutInflater.from(context!!).inflate(R.layout.item_project_risk_customer,null)
            val nameTv = view.findViewById<TextView>(R.id.tv_item_project_risk_customer_name)
            val brokerTv = view.findViewById<TextView>(R.id.tv_item_project_risk_customer_broker)
            val statusTv = view.findViewById<TextView>(R.id.tv_item_project_risk_customer_status)
            val recheckTv = view.findViewById<TextView>(R.id.tv_item_project_risk_customer_re_check)
            val channelTv = view.findViewById<TextView>(R.id.tv_item_project_risk_customer_channel)
            val reportDateTv =
                view.findViewById<TextView>(R.id.tv_item_project_risk_customer_report_date)
            val firstSnapDateTv =
                view.findViewById<TextView>(R.id.tv_item_project_risk_customer_first_snap_date)

            // Each missing field is shown as "--".
            val nameValue = it.name ?: "--"
            val phoneValue = it.phone ?: "--"
            nameTv.text = "$nameValue($phoneValue)"
            val brokerValue = it.broker ?: "--"
            brokerTv.text = colorSpan("经纪人：$brokerValue", 4, Color.parseColor("#333333"))
            val channelValue = it.channel ?: "--"
            channelTv.text = colorSpan("渠道：$channelValue", 3, Color.parseColor("#333333"))
            val statusValue = it.status ?: "--"
            statusTv.text = statusValue
            val recheckValue = it.recheck ?: "--"
            recheckTv.text = recheckValue
            // Drop the trailing ".0" fraction before formatting
            var reportDateValue = it.reportdate ?: "--"
            // A value ending in ".0" loses those two characters before it is passed to formatTime;
            // "--" passes through unchanged.
            if (reportDateValue.endsWith(".0")){
                reportDateValue = reportDateValue.substring(0,reportDateValue.length - 2)
            }
            var firstSnapDateValue = it.firstsnapdate ?: "--"
            if (firstSnapDateValue.endsWith(".0")){
                firstSnapDateValue = firstSnapDateValue.substring(0,firstSnapDateValue.length - 2)
            }
            reportDateTv.text = colorSpan("报备：${TimeFomateUtils.formatTime(reportDateValue)}", 3, Color.parseColor("#333333"))
            firstSnapDateTv.text = colorSpan("首次抓拍：${TimeFomateUtils.formatTime(firstSnapDateValue)}", 5, Color.parseColor("#333333"))

            // The status turns red only on an exact string match, so a null status keeps the
            // default color.
            if (it.status == "风险") {
                statusTv.setTextColor(Color.parseColor("#FD4F4F"))
            }

            // Same exact-match rule as the status, applied to the recheck field.
            if (it.recheck == "风险") {
                recheckTv.setTextColor(Color.parseColor("#FD4F4F"))
            }
            requireView().findViewById<LinearLayout>(R.id.ll_channel_risk_customer).addView(view)
        }
    }

    /**
     * Requests at most 3 risk customers for the project and renders them on success; failures
     * leave the previous rows in place.
     */
    private fun costNewOutlays() {
        launch {
            try {
                val body = JsonObject().apply {
                    addProperty("projCode", projectCode)
                    addProperty("size", 3)
                }
                val requestBody = TrackerDataManager.getRequestBody(body.toString())
                val manager = TrackerDataManager.getInstance(context!!)
                val response = manager.newRiskCustomers(requestBody)
                if (response.code == "0000") {
                    renderRiskCustomers(response.body)
                }
            } catch (e: Exception) {

            }
        }
    }

}
