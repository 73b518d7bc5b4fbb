/*
 * Shows a project's channel risk breakdown on a tracking detail screen: summary totals, a combined
 * bar and line chart per channel, and the newest risk customers. initView reads projCode from the
 * arguments, wires two category popups, and then calls loadContent. loadContent starts three
 * independent coroutine requests, each sending a JSON body through TrackerDataManager and drawing
 * only when the response code is "0000". The type popup redraws from cached channel data without a
 * request, while the date popup fetches again. Any exception is caught silently, so a failed
 * request leaves the views as they were.
 */
package com.brireno.moduleprojecttracker.fragment

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.google.gson.JsonObject
import com.brireno.moduleprojecttracker.LayoutIds
import com.brireno.moduleprojecttracker.ViewIds
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.moduleprojecttracker.activity.ConsumerListActivity
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopupWindow
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.RiskChannelRatioBean
import com.brireno.moduleprojecttracker.net.data.RiskCustomerBean
import com.brireno.moduleprojecttracker.widget.MutableBarCombinedWidget
import com.brireno.moduleprojecttracker.widget.chart.data.ChartSummaryBean
import app.util.NumberFormatter
import kotlinx.coroutines.launch

/**
 * @description 跟踪详情中的渠道详情
 *
 */
class ProjectDetailChannelFragment : BaseFragment() {
    companion object {
        /**
         * Stores the code under the "projCode" key, which initView reads back, so both sides must
         * use the same key.
         */
        fun newInstance(projCode: String): ProjectDetailChannelFragment {
            return ProjectDetailChannelFragment().apply {
                arguments = Bundle().apply {
                    putString("projCode", projCode)
                }
            }
        }
    }

    /**
     * typeIndex 0 draws stacked normal and risk customer bars, and any other value draws
     * non-settled amount bars. typeIndex is also the preselected row of the type popup. dateIndex
     * only remembers the date popup's selection, since the date range itself is passed to
     * loadChannelRatio.
     */
    private var typeIndex = 0
    private var dateIndex = 0
    /**
     * Holds the last successful channel ratio response. It stays null until one arrives, and
     * buildCharts reads it so that switching type can redraw without a network call.
     */
    private var riskChannelRatios: List<RiskChannelRatioBean>? = null

    /**
     * Set in initView before any request is made. A missing argument gives an empty string, which
     * is still sent in every request.
     */
    var projCode: String = ""
        private set

    /**
     * Colors only the characters from start to the end, so a label prefix keeps its default color.
     * For example, "渠道：A" with start 3 colors just "A". start must not exceed the string length,
     * and callers pass the length of their label prefix.
     */
    private fun applyColorSpan(s: String, start: Int, color: Int = Color.parseColor("#333333")): SpannableString {
        val spannable = SpannableString(s)
        spannable.setSpan(ForegroundColorSpan(color), start, s.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * Only the first element of the response body is shown. A null or empty body leaves all four
     * texts unchanged.
     */
    private fun loadRiskControlStatistics() {
        launch {
            try {
                val json = JsonObject().apply {
                    addProperty("projCode", projCode)
                }

                val body = TrackerDataManager.getRequestBody(json.toString())
                val model = TrackerDataManager.getInstance(requireContext()).riskControlStatistics(body)
                if (model.code == "0000") {
                    model.body?.takeIf { it.size > 0 }?.let { list ->
                        val bean = list[0]


                        //正常客户组数
                        requireView().findViewById<TextView>(ViewIds.normalCustomerCountTv).text = "${
                            NumberFormatter
                                .formatInteger(bean.normalcustomercount ?: 0)
                        }组"

                        //风险客户组数
                        requireView().findViewById<TextView>(ViewIds.riskCustomerCountTv).text = NumberFormatter
                            .formatInteger(bean.riskcustomercount ?: 0)
                            .toString() + "组"

                        //不结佣金额(万)
                        val amount = bean.nosettleamount ?: 0.0
                        // The amount is divided by 10000 to display in 万, so 125000 becomes 12.5
                        // before formatting. Zero skips the formatter and shows "0万". The ratio
                        // below is treated as a fraction, so 0.125 becomes 12.5 before the "%" is
                        // added.
                        requireView().findViewById<TextView>(ViewIds.noSettleAmountTv).text = if (amount == 0.0) "0" +
                                "万" else
                            NumberFormatter.formatNumber((bean.nosettleamount
                                ?: 0.0) / 10000.0) +
                                "万"
                        //风险客户均值
                        requireView().findViewById<TextView>(ViewIds.riskAverageRatioTv).text = NumberFormatter
                            .formatNumber((bean.riskaverageratio ?: 0.0) * 100.0) + "%"
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * type is the date range code chosen by the date popup: 1, 2 or 3. On success the cache is
     * replaced and the chart is redrawn using the current typeIndex. Any other code keeps the old
     * cache and the old chart.
     */
    private fun loadChannelRatio(type: Int) {
        launch {
            try {
                val json = JsonObject().apply {
                    addProperty("projCode", projCode)
                    addProperty("type", type)
                }
                val body = TrackerDataManager.getRequestBody(json.toString())
                val model = TrackerDataManager.getInstance(requireContext()).channelRatio(body)
                if (model.code == "0000") {
                    riskChannelRatios = model.body
                    buildCharts()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Builds parallel lists keyed by each channel's position in riskChannelRatios, which serves as
     * the x value. Bar values and colors depend on typeIndex, while the line always shows the risk
     * percentage. The legend entries are rebuilt on every call.
     */
    private fun buildCharts() {

        //柱形图
        val barDataList = mutableListOf<BarEntry>()
        //折线图
        val lineDataList = mutableListOf<Entry>()
        //渠道名称
        val channelNameList = mutableListOf<String>()
        //柱形图绘制颜色
        val colors = mutableListOf<Int>()

        val summaryBeans = mutableListOf<ChartSummaryBean>()
        // With two colors, each bar is stacked. The color order must match the stack order in
        // which values are added below: normal first, then risk.
        if (typeIndex == 0) {
            colors.add(Color.parseColor("#87DEF4"))
            colors.add(Color.parseColor("#5CA9ED"))
            summaryBeans.add(ChartSummaryBean(Color.parseColor("#87DEF4"), "渠道正常成交客户(组)", 0))
            summaryBeans.add(ChartSummaryBean(Color.parseColor("#5CA9ED"), "渠道风险客户(组)", 0))

        } else {
            colors.add(Color.parseColor("#877AD6"))
            summaryBeans.add(ChartSummaryBean(Color.parseColor("#877AD6"), "不结佣金额(万)", 0))
        }
        summaryBeans.add(ChartSummaryBean(Color.parseColor("#FECE4D"), "风险比例", 1))



        // A null or empty cache leaves every list empty, and the widget still receives the legend
        // and the empty data.
        riskChannelRatios?.takeIf {
            it.isNotEmpty()
        }?.let { ratios ->
            for (index in ratios.indices) {
                val bean = ratios[index]
                channelNameList.add(bean.channel)

                val riskCount = bean.riskcustomercount ?: 0
                val normalCount = bean.normalcustomercount ?: 0
                val nosettleAmount = bean.nosettleamount ?: 0.0
                if (typeIndex == 0) {
                    // The stack order is normal count, then risk count, matching the first and
                    // second colors.
                    val barEntry = BarEntry(index.toFloat(), floatArrayOf(normalCount.toFloat(), riskCount.toFloat()))
                    barDataList.add(barEntry)
                } else {
                    // The amount is converted to 万, so it uses the same unit as the legend label.
                    val barEntry = BarEntry(index.toFloat(), (nosettleAmount / 10000.0).toFloat())
                    barDataList.add(barEntry)
                }

                // Gives the risk share as a percentage. For example, risk 3 and normal 9 give
                // 3*100/12 = 25. A zero total is mapped to 0 so the division never runs with a
                // zero divisor.
                val lineEntry = Entry(index.toFloat(), if (riskCount + normalCount == 0) 0f else (riskCount * 100.0f / (riskCount + normalCount).toFloat()))
                lineDataList.add(lineEntry)
            }
        }
        // The legend is set before the data, on the same widget instance each time.
        requireView().findViewById<MutableBarCombinedWidget>(ViewIds.channelRatioChart).apply {
            setSummaryBeans(summaryBeans)
            setChartData(barDataList, lineDataList, channelNameList, colors)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderRiskCustomers(list: List<RiskCustomerBean>?) {
        // Clears earlier rows first, so each load replaces the list instead of adding to it.
        requireView().findViewById<LinearLayout>(ViewIds.riskCustomerLt).removeAllViews()
        list?.let {
            for (bean in it) {
                LayoutInflater.from(requireContext()).inflate(LayoutIds.item_risk_customer, null).let { view ->


                    //客户姓名(手机)
                    view.findViewById<TextView>(ViewIds.nameTv).text = "${bean.name
                            ?: "--"}(${bean.phone ?: "--"})"

                    //经纪人
                    view.findViewById<TextView>(ViewIds.brokerTv).text = applyColorSpan("经纪人：${bean.broker
                            ?: "--"}", 4)

                    //状态
                    view.findViewById<TextView>(ViewIds.statusTv).text = bean.status ?: "--"
                    //复核状态
                    view.findViewById<TextView>(ViewIds.recheckTv).text = bean.recheck ?: "--"
                    //渠道
                    view.findViewById<TextView>(ViewIds.channelTv).text = applyColorSpan("渠道：${bean.channel
                            ?: "--"}", 3)
                    //报备时间
                    val reportdate = bean.reportdate ?: "--"
                    // A trailing ".0" is cut off before formatTime, so "12:30:00.0" becomes
                    // "12:30:00". The "--" placeholder is passed through unchanged. The prefix
                    // "报备：" is 3 characters, which is why the span starts at 3.
                    view.findViewById<TextView>(ViewIds.reportDateTv).text = applyColorSpan("报备：" + TimeFomateUtils.formatTime(if (reportdate.endsWith(".0")) reportdate.substring(0, reportdate.length - 2) else reportdate), 3)
                    //首次抓拍时间
                    val firstsnapdate = bean.firstsnapdate ?: "--"

                    // The same ".0" trimming applies here. The prefix "首次抓拍：" is 5 characters
                    // long.
                    view.findViewById<TextView>(ViewIds.firstSnapDateTv).text = applyColorSpan("首次抓拍：" + TimeFomateUtils.formatTime(if (firstsnapdate.endsWith(".0")) firstsnapdate.substring(0, firstsnapdate.length - 2) else firstsnapdate), 5)
                    // Status and recheck texts turn red only when they exactly equal "风险".
                    // Otherwise they keep the layout's color.
                    if (bean.status == "风险") {
                        view.findViewById<TextView>(ViewIds.statusTv).setTextColor(Color.parseColor("#FD4F4F"))
                    }

                    if (bean.recheck == "风险") {
                        view.findViewById<TextView>(ViewIds.recheckTv).setTextColor(Color.parseColor("#FD4F4F"))
                    }
                    requireView().findViewById<LinearLayout>(ViewIds.riskCustomerLt).addView(view)
                }
            }
        }
    }

    /**
     * Asks for 3 newest risk customers for this project, and the rows are rebuilt from whatever
     * list comes back.
     */
    private fun loadNewOutlays() {
        launch {
            try {
                val json = JsonObject().apply {
                    addProperty("projCode", projCode)
                    addProperty("size", 3)
                }
                val body = TrackerDataManager.getRequestBody(json.toString())
                val model = TrackerDataManager.getInstance(requireContext()).newRiskCustomers(body)
                if (model.code == "0000") {
                    renderRiskCustomers(model.body)
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun getLayoutID(): Int {
        return LayoutIds.fragment_project_detail_channel
    }

    /**
     * projCode must be read before the listeners and loadContent use it.
     */
    override fun initView() {
        projCode = arguments?.getString("projCode") ?: ""
        requireView().findViewById<TextView>(ViewIds.consumerListTv).setOnClickListenerWithTrigger {
            ConsumerListActivity.start(requireContext(), projCode)
        }
        // The type popup only changes typeIndex and redraws from riskChannelRatios. No request is
        // made, so it shows the last successfully loaded date range.
        requireView().findViewById<TextView>(ViewIds.typeCategoryTv).setOnClickListenerWithTrigger { itemView ->
            val items = arrayListOf("风险比例", "不结佣金额")
            CategoryPopupWindow(requireContext(), items, typeIndex).apply {
                setSelectionListener(object : CategoryAdapter.CategoryItemSelectedListener {
                    override fun onItemSelected(index: Int) {
                        requireView().findViewById<TextView>(ViewIds.typeCategoryTv).text = items[index]
                        typeIndex = index
                        buildCharts()
                    }
                })
            }.showAnchored(itemView)
        }

        // Maps the popup row to the request's date type: row 0 becomes 1, row 1 becomes 2, and any
        // other row becomes 3.
        requireView().findViewById<TextView>(ViewIds.dateCategoryTv).setOnClickListenerWithTrigger { itemView ->
            val items = arrayListOf("最近七日", "最近一月", "全部")
            CategoryPopupWindow(requireContext(), items, dateIndex).apply {
                setSelectionListener(object : CategoryAdapter.CategoryItemSelectedListener {
                    override fun onItemSelected(index: Int) {
                        requireView().findViewById<TextView>(ViewIds.dateCategoryTv).text = items[index]
                        dateIndex = index
                        when (index) {
                            0 -> loadChannelRatio(1)
                            1 -> loadChannelRatio(2)
                            else -> loadChannelRatio(3)
                        }
                    }
                })
            }.showAnchored(itemView)
        }

        loadContent()
    }

    /**
     * Public so callers can reload. It hides the empty placeholder and shows the content, then
     * starts three requests that can finish in any order. The chart is requested with date type 1
     * each time.
     */
    fun loadContent() {
        requireView().findViewById<TextView>(ViewIds.emptyChannelTv).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(ViewIds.channelContentLt).visibility = View.VISIBLE
        loadRiskControlStatistics()
        loadChannelRatio(1)
        loadNewOutlays()
    }
}
