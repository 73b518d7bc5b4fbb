/*
 * Shows a project's signing figures in one fragment: summary totals, the distribution by business
 * type, average unit prices, a trend chart and the newest signing records. Once view setup is
 * done, bindProjectDetail stores the project codes and starts five independent requests. Each
 * request renders its own section only when the response code equals "0000" and otherwise leaves
 * that section unchanged. The trend chart depends on shared state: dateCategory chooses which
 * trend request runs and how its dates are parsed, signTrends caches the last trend response, and
 * houseMode chooses whether unit counts or money are plotted.
 */
package app.projectdetail.channel

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseModel
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.activity.SignListActivity
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopupWindow
import com.brireno.moduleprojecttracker.dialog.ToastPopupWindow
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.ProjectDetailBean
import com.brireno.moduleprojecttracker.net.data.SignNotesBean
import com.brireno.moduleprojecttracker.net.data.SignStatisticBean
import com.brireno.moduleprojecttracker.net.data.SignTrendBean
import com.brireno.moduleprojecttracker.net.data.TradeAverageBean
import com.brireno.moduleprojecttracker.net.data.TradeDistributionBean
import app.util.NumberFormatter
import com.brireno.moduleprojecttracker.widget.SectionWidget
import com.brireno.moduleprojecttracker.widget.TrendWidget
import com.brireno.moduleprojecttracker.widget.chart.SectionChart
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Must get bindProjectDetail only after its view exists, because every render and binding step
 * looks up widgets through requireView().
 */
class ProjectDetailSignFragment : BaseFragment() {

    /**
     * Index of the entry chosen in the count popup, passed back to the popup so it opens with that
     * entry selected.
     */
    private var countCategory = 0
    /**
     * Index of the entry chosen in the date popup: 0 is the seven-day request, 1 the thirty-day
     * request, and 2 the monthly request; renderTrendChart also reads it to choose date patterns.
     */
    private var dateCategory = 0
    /**
     * Last trend list received, kept so that switching between counts and money redraws the chart
     * without a new request; it stays null until a trend fetch succeeds.
     */
    private var signTrends: List<SignTrendBean>? = null
    /**
     * Code sent with the statistic, distribution, average and trend requests.
     */
    private var parentCode = ""
    /**
     * Code sent with the newest-records request and passed to SignListActivity.
     */
    private var projectCode = ""
    /**
     * True when the chart plots unit counts with the 套 unit, false when it plots money with 元; it
     * matches countCategory == 0.
     */
    private var houseMode = true

    override fun getLayoutID(): Int = R.layout.layout_fragment_project_detail_channel_sign_mode


    /**
     * Both popups report a position, and the listener writes it back to the state fields before
     * redrawing or refetching, so later renders see the new choice.
     */
    override fun initView() {
        requireView().findViewById<TextView>(R.id.countCategoryTv).setOnClickListenerWithTrigger {
            val counts = arrayListOf("套数", "金额")
            CategoryPopupWindow(
                requireContext(), counts, countCategory
            ).apply {
                setSelectionListener(object : CategoryAdapter.CategoryItemSelectedListener {
                    override fun onItemSelected(position: Int) {
                        // Positions index the same list the popup was built from, so the label
                        // always matches the chosen entry.
                        requireView().findViewById<TextView>(R.id.countCategoryTv).text = counts[position]
                        houseMode = position == 0
                        countCategory = position
                        // Count switching only changes what is plotted, so it redraws from cached
                        // signTrends and sends no request.
                        renderTrendChart()
                    }
                })
            }.showAnchored(it)
        }
        requireView().findViewById<TextView>(R.id.dateCategoryTv).setOnClickListenerWithTrigger {
            val dates = arrayListOf("最近七日", "最近一月", "全部")
            CategoryPopupWindow(
                context!!, dates, dateCategory
            ).apply {
                setSelectionListener(object : CategoryAdapter.CategoryItemSelectedListener {
                    override fun onItemSelected(position: Int) {
                        requireView().findViewById<TextView>(R.id.dateCategoryTv).text = dates[position]
                        // dateCategory is set before the fetch starts so renderTrendChart parses
                        // the returned dates with the matching pattern.
                        dateCategory = position
                        when (position) {
                            0 -> {
                                fetchTrendByDay(true)
                            }
                            1 -> {
                                fetchTrendByDay(false)
                            }
                            else -> {
                                fetchTrendByMonth()
                            }
                        }

                    }
                })
            }.showAnchored(it)
        }
    }

    /**
     * Clears the container first so each call replaces the old rows instead of adding to them; a
     * null list leaves it empty.
     */
    private fun renderSignNotes(data: List<SignNotesBean>?) {
        requireView().findViewById<LinearLayout>(R.id.ll_sign_area).removeAllViews()
        data?.let {
            for (temp in it) {
                val view =
                    LayoutInflater.from(context!!).inflate(R.layout.layout_view_item_channel_sign_mode, null)
                val nameTv = view.findViewById<TextView>(R.id.nameTv)
                val dateTv = view.findViewById<TextView>(R.id.dateTv)
                val valueTv = view.findViewById<TextView>(R.id.valueTv)
                val adviserTv = view.findViewById<TextView>(R.id.adviserTv)
                // Customer names are masked down to their first character
                val customers = temp.customer
                if (!customers.isNullOrEmpty()) {
                    // A list such as "Zhang,Li" becomes "Z**,L**"; an empty piece from ",," keeps
                    // only "**", and a comma is added between pieces but not after the last one.
                    if (customers.contains(",")) {
                        val customersArray = customers.split(",")
                        val stringBuffer = StringBuffer()
                        for ((index, cus) in customersArray.withIndex()) {
                            stringBuffer.append(cus.take(1) + "**")
                            if (index != customersArray.size - 1) {
                                stringBuffer.append(",")
                            }
                        }
                        nameTv.text = stringBuffer
                    } else {
                        // Same result as take(1) in the loop, for a single name.
                        nameTv.text = customers[0].toString() + "**"
                    }
                } else {
                    nameTv.text = "--"
                }
                adviserTv.text = "置业顾问：${temp.adviser}"
                dateTv.text = "时间：${temp.signdate}"

                // The money is divided by 10000 before formatting so the number reads in 万; the
                // span then colours only that final 万 character.
                val stringBuilder = SpannableString(
                    "${NumberFormatter.formatNumber(
                        temp.signmoney / 10000
                    )}万"
                )
                stringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    stringBuilder.length - 1,
                    stringBuilder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                valueTv.text = stringBuilder

                requireView().findViewById<LinearLayout>(R.id.ll_sign_area).addView(view)
            }
        }

    }

    /**
     * The whole section is hidden for a null or empty list and shown otherwise.
     */
    private fun renderTradeDistribution(data: List<TradeDistributionBean>?) {
        if (!data.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.signSectionLt).apply {
                visibility = View.VISIBLE
            }
            val chartSections = mutableListOf<ChartBean>()
            // Entries with negative values are dropped and zero values are kept; if every entry is
            // negative, the section stays visible with an empty chart.
            data.forEach { temp ->
                if (temp.value >= 0) {
                    chartSections.add(ChartBean(temp.name, temp.value, 0.0))
                }
            }
            requireView().findViewById<SectionWidget>(R.id.section_widget).apply {
                setSections(chartSections, SectionChart.ValueMode.MONEY, formatCount = "业态分布")
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.signSectionLt).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Rebuilds the rows from scratch on each call, as renderSignNotes does.
     */
    private fun renderTradeAverage(data: List<TradeAverageBean>?) {
        requireView().findViewById<LinearLayout>(R.id.ll_trade_average_area).removeAllViews()
        data?.let {
            for (temp in it) {
                val view =
                    LayoutInflater.from(context!!).inflate(R.layout.layout_view_item_channel_average, null)
                val itemNameTv = view.findViewById<TextView>(R.id.itemNameTv)
                val dateTv = view.findViewById<TextView>(R.id.dateTv)
                val valueTv = view.findViewById<TextView>(R.id.valueTv)
                val labelTv = view.findViewById<TextView>(R.id.labelTv)

                itemNameTv.text = temp.title
                dateTv.text = temp.DATE
                val stringBuilder =
                    SpannableString("${NumberFormatter.formatNumber(temp.average)}元/m²")
                // The suffix 元/m² is four characters, so length - 4 colours exactly the unit and
                // leaves the number in the default colour.
                stringBuilder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    stringBuilder.length - 4,
                    stringBuilder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                valueTv.text = stringBuilder
                // lm_average is treated as a fraction: 0.053 is formatted as 5.3 with the rise
                // icon, -0.053 is multiplied by -100 to show 5.3 with the fall icon, and exactly
                // 0.0 shows 持平 with the view's default colour and no icon.
                if (temp.lm_average > 0.0) {
                    labelTv.setTextColor(Color.parseColor("#58D73D"))
                    val format =
                        NumberFormatter.formatNumber(temp.lm_average * 100)
                    labelTv.text = "$format%"
                    labelTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_rise,
                        0
                    )
                } else if (temp.lm_average < 0.0) {
                    labelTv.setTextColor(Color.parseColor("#FD4F4F"))
                    val format =
                        NumberFormatter.formatNumber(temp.lm_average * -100)
                    labelTv.text = "$format%"
                    labelTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        0,
                        0,
                        R.drawable.ic_fall,
                        0
                    )
                } else {
                    labelTv.text = "持平"
                }
                requireView().findViewById<LinearLayout>(R.id.ll_trade_average_area).addView(view)
            }
        }
    }

    /**
     * Rebuilds the chart points from signTrends each time; it runs after every trend fetch and
     * after every count switch.
     */
    private fun renderTrendChart() {
        val lineBeans = mutableListOf<ChartBean>()
        // Monthly data (dateCategory 2) is parsed as year-month and shown as yy/MM; the daily
        // ranges are parsed as full dates and shown as MM/dd.
        val sdf =
            if (this.dateCategory != 2) SimpleDateFormat("yyyy-MM-dd") else SimpleDateFormat("yyyy-MM")
        val sdf2 =
            if (this.dateCategory != 2) SimpleDateFormat("MM/dd") else SimpleDateFormat("yy/MM")
        signTrends?.forEach {
            // An entry whose date fails to parse is skipped, so the chart may have fewer points
            // than the response, and an empty or null list draws an empty chart.
            try {
                val date = sdf.parse(it.date)
                lineBeans.add(
                    ChartBean(
                        sdf2.format(Date(date.time)),
                        if (houseMode) it.house.toDouble() else it.money,
                        0.0
                    )
                )
            } catch (e: Exception) {

            }
        }
        requireView().findViewById<TrendWidget>(R.id.trend_widget)
            .setChartData(lineBeans, if (houseMode) "套" else "元")
    }

    // Colours the value that follows the "累计 " prefix
    private fun TextView.highlightTotal() {
        // Text without the "累计 " prefix is left unchanged.
        val plainText = this.text.toString()
        if (plainText.startsWith("累计 ")) {
            val stringBuilder = SpannableString(plainText)
            // The prefix "累计 " is three characters, two characters and a space, so the span starts
            // at index 3 and covers the whole value and unit.
            stringBuilder.setSpan(
                ForegroundColorSpan(Color.parseColor("#333333")),
                3,
                plainText.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            this.text = stringBuilder
        }
    }

    /**
     * Only the first element is shown; a null or empty list fills every field with zero
     * placeholders in the same layout the data branch uses.
     */
    private fun renderSignStatistic(data: List<SignStatisticBean>?) {
        if (data.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.yesterdaySignMoneyTv).text = "0万"
            requireView().findViewById<TextView>(R.id.totalSignMoneyTv).text = "累计 0万"
            requireView().findViewById<TextView>(R.id.yesterdaySignHouseTv).text = "0套"
            requireView().findViewById<TextView>(R.id.totalSignHouseTv).text = "累计 0套"
            requireView().findViewById<TextView>(R.id.saleRatioTv).text = "0%"
            requireView().findViewById<TextView>(R.id.yearpaymentMoneyTv).text = "0万"
            requireView().findViewById<TextView>(R.id.paymentMoneyTv).text = "累计 0万"
        } else {
            // Null money fields fall back to 0.0, so formatAmount and unitName always get a
            // number, and both get the same value, so the unit fits the amount.
            data[0].also {
                requireView().findViewById<TextView>(R.id.yesterdaySignMoneyTv).text =
                    NumberFormatter.formatAmount(it.yesterdaySignMoney ?: 0.0) +
                            NumberFormatter.unitName(it.yesterdaySignMoney ?: 0.0)
                requireView().findViewById<TextView>(R.id.totalSignMoneyTv).text = "累计 " +
                        NumberFormatter.formatAmount(it.totalSignMoney ?: 0.0) +
                        NumberFormatter.unitName(it.totalSignMoney ?: 0.0)
                requireView().findViewById<TextView>(R.id.yesterdaySignHouseTv).text =
                    "${it.yesterdaySignHouse}套"
                requireView().findViewById<TextView>(R.id.totalSignHouseTv).text =
                    "累计 ${it.totalSignHouse}套"
                // saleRatio is a fraction, so 0.42 is multiplied by 100 and shown as 42 plus the %
                // sign, subject to formatNumber's formatting.
                requireView().findViewById<TextView>(R.id.saleRatioTv).text =
                    "${NumberFormatter.formatNumber((it.saleRatio ?: 0.0) * 100)}%"
                requireView().findViewById<TextView>(R.id.yearpaymentMoneyTv).text =
                    NumberFormatter.formatAmount(it.yearpaymentMoney ?: 0.0) +
                            NumberFormatter.unitName(it.yearpaymentMoney ?: 0.0)
                requireView().findViewById<TextView>(R.id.paymentMoneyTv).text =
                    "累计 " + NumberFormatter.formatAmount(it.paymentMoney ?: 0.0) +
                            NumberFormatter.unitName(it.paymentMoney ?: 0.0)
            }
        }
        // Runs after both branches so the zero placeholders also get the coloured total value.
        requireView().findViewById<TextView>(R.id.totalSignMoneyTv).highlightTotal()
        requireView().findViewById<TextView>(R.id.totalSignHouseTv).highlightTotal()
        requireView().findViewById<TextView>(R.id.paymentMoneyTv).highlightTotal()
    }

    /**
     * Asks for the three newest records for projectCode; any exception, including a failed cast of
     * the body, is caught and the rows stay as they were.
     */
    private fun fetchSignNotes() {
        launch {
            try {
                val jsonObject =
                    JsonObject().apply {
                        addProperty("projCode", projectCode)
                        addProperty("size", 3)
                    }
                val params = jsonObject.toString()
                val any = TrackerDataManager.getInstance(context!!)
                    .signNewest(TrackerDataManager.getRequestBody(params))
                if (any is ResponseModel && any.code == "0000") {
                    renderSignNotes(any.body as List<SignNotesBean>)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Statistics are requested for parentCode, not projectCode.
     */
    private fun fetchSignStatistic() {
        launch {
            try {
                val jsonObject =
                    JsonObject().apply {
                        addProperty("projCode", parentCode)
                    }
                val params = jsonObject.toString()
                val any = TrackerDataManager.getInstance(context!!)
                    .signStatistic(TrackerDataManager.getRequestBody(params))
                if (any is ResponseModel && any.code == "0000") {
                    renderSignStatistic(any.body as List<SignStatisticBean>)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Same request pattern as fetchSignStatistic, rendered by renderTradeAverage.
     */
    private fun fetchTradeAverage() {
        launch {
            try {
                val jsonObject =
                    JsonObject().apply {
                        addProperty("projCode", parentCode)
                    }
                val params = jsonObject.toString()
                val any = TrackerDataManager.getInstance(context!!)
                    .tradeAverage(TrackerDataManager.getRequestBody(params))
                if (any is ResponseModel && any.code == "0000") {
                    renderTradeAverage(any.body as List<TradeAverageBean>)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Same request pattern, rendered by renderTradeDistribution.
     */
    private fun fetchTradeDistribution() {
        launch {
            try {
                val jsonObject =
                    JsonObject().apply {
                        addProperty("projCode", parentCode)
                    }
                val params = jsonObject.toString()
                val any = TrackerDataManager.getInstance(context!!)
                    .tradeDistribution(TrackerDataManager.getRequestBody(params))
                if (any is ResponseModel && any.code == "0000") {
                    renderTradeDistribution(any.body as List<TradeDistributionBean>)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Sends a date range that ends today, with both ends formatted as yyyy-MM-dd.
     */
    private fun fetchTrendByDay(lastWeek: Boolean) {
        launch {
            try {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val currentTime = System.currentTimeMillis()
                val endDate = sdf.format(currentTime)
                val startDate = if (lastWeek) {
                    // Seven days is 604,800,000 ms, which still fits in an Int.
                    sdf.format(currentTime - 24 * 60 * 60 * 1000 * 7)
                } else {
                    // Thirty days is 2,592,000,000 ms, more than Int can hold, so the Long literal
                    // keeps the product from overflowing.
                    sdf.format(currentTime - 24 * 60 * 60 * 1000L * 30)
                }
                val jsonObject =
                    JsonObject().apply {
                        addProperty("projCode", parentCode)
                        addProperty("startDate", startDate)
                        addProperty("endDate", endDate)
                    }
                val params = jsonObject.toString()
                val any = TrackerDataManager.getInstance(context!!)
                    .tradeTrendByDays(TrackerDataManager.getRequestBody(params))
                if (any is ResponseModel && any.code == "0000") {
                    // The cache is replaced before rendering, so a later count switch redraws this
                    // range.
                    signTrends = any.body as List<SignTrendBean>
                    renderTrendChart()
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Sends only the project code, with no date range; the response dates are expected as yyyy-MM
     * to match renderTrendChart when dateCategory is 2.
     */
    private fun fetchTrendByMonth() {
        launch {
            try {
                val jsonObject =
                    JsonObject().apply {
                        addProperty("projCode", parentCode)
                    }
                val params = jsonObject.toString()
                val any = TrackerDataManager.getInstance(context!!)
                    .tradeTrendByMonth(TrackerDataManager.getRequestBody(params))
                if (any is ResponseModel && any.code == "0000") {
                    signTrends = any.body as List<SignTrendBean>
                    renderTrendChart()
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * Sets both codes before launching the requests, because each request reads them when it
     * builds its JSON.
     */
    fun bindProjectDetail(projectDetailBean: ProjectDetailBean) {
        requireView().findViewById<ImageView>(R.id.iv_sign_title_hint).setOnClickListenerWithTrigger {
            ToastPopupWindow(context!!).apply {
                showAnchored(it)
            }
        }
        parentCode = projectDetailBean.parentcode
        projectCode = projectDetailBean.projcode
        fetchSignStatistic()
        fetchTradeDistribution()
        fetchTradeAverage()
        // The first trend load uses the seven-day range, which matches the default dateCategory of
        // 0 and the pattern renderTrendChart picks for it.
        fetchTrendByDay(true)
        fetchSignNotes()
        // The more-records screen gets projectCode, the same code the newest-records request uses.
        requireView().findViewById<TextView>(R.id.tv_btn_sign_more).setOnClickListenerWithTrigger {
            SignListActivity.launch(context!!, projectCode)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
