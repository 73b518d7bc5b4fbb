/*
 * Shows a project's signing figures in four parts: a statistics panel, a distribution section
 * chart, a trend chart, and the three newest sign records. newInstance stores both codes in the
 * arguments, initView reads them back and sets up the two category pickers, and bindClickListeners
 * then starts one coroutine per request. Each request posts a JSON body through TrackerDataManager
 * and renders its part only when the response code is "0000". trendList, isHouseMode and
 * dateCategoryIndex are shared by the trend fetches and renderTrendChart, so switching the count
 * mode redraws cached data while switching the date range fetches again.
 */
package com.brireno.moduleprojecttracker.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.activity.SignListActivity
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopupWindow
import com.brireno.moduleprojecttracker.dialog.ToastPopupWindow
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.SignNotesBean
import com.brireno.moduleprojecttracker.net.data.SignStatisticBean
import com.brireno.moduleprojecttracker.net.data.SignTrendBean
import com.brireno.moduleprojecttracker.net.data.TradeDistributionBean
import app.util.NumberFormatter
import com.brireno.moduleprojecttracker.widget.chart.SectionChart
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.android.synthetic.main.tracker_fragment_property_sales_viewpager_child.*
import kotlinx.coroutines.launch

/**
 * All views come from the synthetic layout import, so rendering methods must only run once the
 * layout is inflated.
 */
class ProjectDetailSignFragment : BaseFragment() {

    /**
     * Sent as projCode by the statistic, distribution and trend requests; stays "" when the
     * argument is missing.
     */
    private var projCode = ""
    /**
     * Sent by fetchSignNotes (under the projCode key) and passed to SignListActivity.
     */
    private var proStageCode = ""
    /**
     * True draws the trend by house count ("套"); false draws it by money ("元"). It matches
     * countCategoryIndex == 0.
     */
    private var isHouseMode = true
    /**
     * Remembered picker positions, passed back to CategoryPopupWindow so it opens on the current
     * choice; dateCategoryIndex also picks the date formats in renderTrendChart.
     */
    private var countCategoryIndex = 0
    private var dateCategoryIndex = 0
    /**
     * Last trend response, kept so a count-mode switch can redraw without a new request; null
     * until the first successful fetch.
     */
    private var trendList: List<SignTrendBean>? = null

    companion object {
        /**
         * The bundle keys written here must match the ones initView reads, or both codes fall back
         * to "".
         */
        fun newInstance(
            proStageCode: String,
            projCode: String
        ): ProjectDetailSignFragment {
            val fragment =
                ProjectDetailSignFragment()

            val bundle =
                Bundle()

            bundle.putString(
                "proStageCode",
                proStageCode
            )

            bundle.putString(
                "projCode",
                projCode
            )

            fragment.arguments =
                bundle

            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.tracker_fragment_property_sales_viewpager_child
    }

    /**
     * The codes are read before bindClickListeners runs at the end, because the fetches started
     * there put them in their request bodies.
     */
    override fun initView() {
        proStageCode =
            arguments?.getString("proStageCode") ?: ""

        projCode =
            arguments?.getString("projCode") ?: ""

        countCategoryTv.setOnClickListenerWithTrigger {

            // The index chosen in this list drives isHouseMode: 0 is count, 1 is amount.
            val data = arrayListOf("套数", "金额")

            val countPopup =
                CategoryPopupWindow(
                    requireContext(),
                    data,
                    countCategoryIndex
                )

            countPopup.setSelectionListener(object :
                CategoryAdapter.CategoryItemSelectedListener {

                override fun onItemSelected(index: Int) {

                    countCategoryTv.text =
                        data[index]

                    // Only the mode changes here, so renderTrendChart reuses the cached trendList
                    // and sends no request.
                    isHouseMode = index == 0

                    countCategoryIndex =
                        index

                    renderTrendChart()
                }
            })

            countPopup.showAnchored(it)
        }

        dateCategoryTv.setOnClickListenerWithTrigger {

            val data =
                arrayListOf(
                    "最近七日",
                    "最近一月",
                    "全部"
                )

            val popup =
                CategoryPopupWindow(
                    requireContext(),
                    data,
                    dateCategoryIndex
                )

            popup.setSelectionListener(
                object : CategoryAdapter.CategoryItemSelectedListener {

                    override fun onItemSelected(index: Int) {

                        dateCategoryTv.text =
                            data[index]

                        dateCategoryIndex =
                            index

                        // dateCategoryIndex is set before the fetch because renderTrendChart reads
                        // it to choose the parse format. Index 0 asks for seven days, 1 for one
                        // month, and any other index for monthly totals.
                        when (index) {

                            0 -> fetchTradeTrendByDay(true)

                            1 -> fetchTradeTrendByDay(false)

                            else -> fetchTradeTrendByMonth()
                        }
                    }
                }
            )

            popup.showAnchored(it)
        }

        bindClickListeners()
    }

    /**
     * The four fetches run as separate coroutines, so their responses can arrive and render in any
     * order. The first trend request is seven days, which matches the initial dateCategoryIndex of
     * 0.
     */
    fun bindClickListeners() {

        iv_sign_info.setOnClickListenerWithTrigger {

            val window =
                ToastPopupWindow(
                    requireContext()
                )

            window.showAnchored(it)
        }

        fetchSignStatistic()

        fetchTradeDistribution()

        fetchTradeTrendByDay(true)

        fetchSignNotes()

        // The full list opens with proStageCode, the same code used for the three-item preview
        // below.
        tv_look_all.setOnClickListenerWithTrigger {

            SignListActivity.launch(
                requireContext(),
                proStageCode
            )
        }
    }

    /**
     * All fetches in this class share one pattern. Any exception is swallowed and a non-"0000"
     * code is ignored, so in both cases the views keep whatever they showed before.
     */
    private fun fetchSignStatistic() {

        launch {

            try {

                val jsonObject =
                    JsonObject()

                jsonObject.addProperty(
                    "projCode",
                    projCode
                )

                val requestBody =
                    TrackerDataManager.getRequestBody(
                        jsonObject.toString()
                    )

                val model =
                    TrackerDataManager
                        .getInstance(
                            requireContext()
                        )
                        .signStatistic(
                            requestBody
                        )

                // renderSignStatistic handles a null or empty body by writing zero placeholders.
                if (model.code == "0000") {

                    renderSignStatistic(
                        model.body
                    )
                }

            } catch (_: Exception) {
            }
        }
    }

    /**
     * Unlike the other requests, this one sends proStageCode under the projCode key, along with a
     * size of 3 for the preview list.
     */
    private fun fetchSignNotes() {

        launch {

            try {

                val jsonObject =
                    JsonObject()

                jsonObject.addProperty(
                    "projCode",
                    proStageCode
                )

                jsonObject.addProperty(
                    "size",
                    3
                )

                val requestBody =
                    TrackerDataManager.getRequestBody(
                        jsonObject.toString()
                    )

                val model =
                    TrackerDataManager
                        .getInstance(
                            requireContext()
                        )
                        .signNewest(
                            requestBody
                        )

                if (model.code == "0000") {

                    renderSignNotes(
                        model.body
                    )
                }

            } catch (_: Exception) {
            }
        }
    }

    /**
     * Rebuilds the preview list from scratch; a null or empty list leaves the container empty.
     */
    private fun renderSignNotes(
        list: List<SignNotesBean>?
    ) {

        // Clearing first keeps repeated renders from stacking duplicate rows.
        ll_sign_container.removeAllViews()

        list?.forEach {

            val view =
                LayoutInflater.from(
                    requireContext()
                ).inflate(
                    R.layout.tracker_item_sales_record_child,
                    null
                )

            val nameTv =
                view.findViewById<TextView>(
                    R.id.tv_name
                )

            val dateTv =
                view.findViewById<TextView>(
                    R.id.tv_time
                )

            val valueTv =
                view.findViewById<TextView>(
                    R.id.tv_value
                )

            val adviserTv =
                view.findViewById<TextView>(
                    R.id.tv_adviser
                )

            val name = it.customer

            if (!name.isNullOrEmpty()) {

                // Mask every customer name down to its first character
                if (name.contains(",")) {

                    val data = name.split(",")

                    val sb = StringBuffer()

                    // Each comma-separated part keeps only its first character, so "Ann,Bob"
                    // becomes "A**,B**". An empty part such as the tail of "Ann," gives "**"
                    // because take(1) of "" is "".
                    data.forEachIndexed { index, s ->

                        sb.append("${s.take(1)}**")

                        // The separator is skipped after the last part, so the masked text has no
                        // trailing comma.
                        if (index != data.size - 1) {
                            sb.append(",")
                        }
                    }

                    nameTv.text = sb

                } else {

                    // A single name is non-empty here, so name[0] exists: "Ann" becomes "A**".
                    nameTv.text =
                        "${name[0]}**"
                }

            } else {

                // Null and empty customer names both show as "--".
                nameTv.text = "--"
            }

            adviserTv.text =
                "置业顾问：${it.adviser}"

            dateTv.text =
                "时间：${it.signdate}"

            // The amount is divided by 10000 so it reads in 万: 1,250,000 becomes 125 before
            // formatting, then "万" is appended.
            val formatValue =
                "${NumberFormatter.formatNumber(
                    it.signmoney.div(10000)
                )}万"

            val span =
                SpannableString(formatValue)

            // Only the final character, the "万" unit, gets the lighter grey.
            span.setSpan(
                ForegroundColorSpan(
                    Color.parseColor("#666666")
                ),
                formatValue.length - 1,
                formatValue.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            valueTv.text = span

            ll_sign_container.addView(view)
        }
    }

    private fun fetchTradeDistribution() {

        launch {

            try {

                val jsonObject =
                    JsonObject()

                jsonObject.addProperty(
                    "projCode",
                    projCode
                )

                val requestBody =
                    TrackerDataManager.getRequestBody(
                        jsonObject.toString()
                    )

                val model =
                    TrackerDataManager
                        .getInstance(
                            requireContext()
                        )
                        .tradeDistribution(
                            requestBody
                        )

                if (model.code == "0000") {

                    renderTradeDistribution(
                        model.body
                    )
                }

            } catch (_: Exception) {
            }
        }
    }

    /**
     * Only the first element is used. Null money fields fall back to 0.0 before formatting, and
     * each amount is shown through formatAmount followed by the matching unitName.
     */
    private fun renderSignStatistic(
        list: List<SignStatisticBean>?
    ) {

        if (!list.isNullOrEmpty()) {

            val bean = list[0]

            val formatter =
                NumberFormatter

            yesterdaySignMoneyTv.text =
                (formatter.formatAmount(
                    bean.yesterdaySignMoney
                        ?: 0.0
                ) +
                        formatter.unitName(
                            bean.yesterdaySignMoney
                                ?: 0.0
                        ))

            totalSignMoneyTv.text =
                "累计 ${formatter.formatAmount(
                    bean.totalSignMoney
                        ?: 0.0
                )}${formatter.unitName(bean.totalSignMoney ?: 0.0)}"

            yesterdaySignHouseTv.text =
                "${bean.yesterdaySignHouse}套"

            totalSignHouseTv.text =
                "累计 ${bean.totalSignHouse}套"

            // saleRatio is a fraction: 0.375 times 100 gives 37.5, which is formatted and followed
            // by "%".
            saleRatioTv.text =
                "${formatter.formatNumber((bean.saleRatio ?: 0.0) * 100.0)}%"

            yearpaymentMoneyTv.text =
                "${formatter.formatAmount(
                    bean.yearpaymentMoney
                        ?: 0.0
                )}${formatter.unitName(bean.yearpaymentMoney ?: 0.0)}"

            paymentMoneyTv.text =
                "累计 ${formatter.formatAmount(
                    bean.paymentMoney
                        ?: 0.0
                )}${formatter.unitName(bean.paymentMoney ?: 0.0)}"

        } else {

            // These placeholders keep the same "累计 " prefix as the filled values, so the styling
            // below applies to both branches.
            yesterdaySignMoneyTv.text = "0万"
            totalSignMoneyTv.text = "累计 0万"
            yesterdaySignHouseTv.text = "0套"
            totalSignHouseTv.text = "累计 0套"
            saleRatioTv.text = "0%"
            yearpaymentMoneyTv.text = "0万"
            paymentMoneyTv.text = "累计 0万"
        }

        // Styling runs after either branch and overwrites the plain text with a spanned copy; text
        // without the prefix is left as is.
        totalSignMoneyTv.applyAccumulatedStyle()
        totalSignHouseTv.applyAccumulatedStyle()
        paymentMoneyTv.applyAccumulatedStyle()
    }

    // Colours the value that follows the "累计 " prefix
    private fun TextView.applyAccumulatedStyle() {

        val content =
            this.text.toString()

        if (content.startsWith("累计 ")) {

            val spanStr =
                SpannableString(content)

            // The span starts at 3 because "累计 " is two characters plus a space, so only the value
            // after the prefix is coloured.
            spanStr.setSpan(
                ForegroundColorSpan(
                    Color.parseColor("#333333")
                ),
                3,
                content.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )

            this.text = spanStr

        }
    }

    /**
     * The section is hidden only for a null or empty response; otherwise it is shown even if the
     * filtering below leaves no entries.
     */
    private fun renderTradeDistribution(
        list: List<TradeDistributionBean>?
    ) {

        if (!list.isNullOrEmpty()) {

            signSectionLt.visibility =
                View.VISIBLE

            val chartList =
                ArrayList<ChartBean>()

            list.forEach {

                // Negative values are dropped and zeros are kept, so the chart receives only
                // non-negative sections.
                if (it.value >= 0) {

                    chartList.add(
                        ChartBean(
                            it.name,
                            it.value.toDouble(),
                            0.0
                        )
                    )
                }
            }

            sectionWidget.setSections(
                chartList,
                SectionChart.ValueMode.MONEY,
                "业态分布"
            )

        } else {

            signSectionLt.visibility =
                View.GONE
        }
    }

    /**
     * The date range ends today, formatted as yyyy-MM-dd. The start is six days back for the
     * seven-day range, or one calendar month back otherwise.
     */
    private fun fetchTradeTrendByDay(
        sevenDays: Boolean
    ) {

        launch {

            try {

                val sdf =
                    SimpleDateFormat(
                        "yyyy-MM-dd"
                    )

                val now =
                    System.currentTimeMillis()

                val endDate =
                    sdf.format(
                        now
                    )

                val calendar =
                    Calendar.getInstance()

                calendar.time =
                    Date(now)

                val startDate =

                    if (sevenDays) {

                        // Six days back, so the range covers seven days including today
                        sdf.format(
                            now - (86400000L * 6L)
                        )

                    } else {

                        // Calendar.add clamps the day to the month length, so moving back from the
                        // 31st of a month lands on the last day of a shorter previous month.
                        calendar.add(
                            Calendar.MONTH,
                            -1
                        )

                        sdf.format(
                            calendar.time
                        )
                    }

                val jsonObject =
                    JsonObject()

                jsonObject.addProperty(
                    "projCode",
                    projCode
                )

                jsonObject.addProperty(
                    "startDate",
                    startDate
                )

                jsonObject.addProperty(
                    "endDate",
                    endDate
                )

                val requestBody =
                    TrackerDataManager.getRequestBody(
                        jsonObject.toString()
                    )

                val model =
                    TrackerDataManager
                        .getInstance(
                            requireContext()
                        )
                        .tradeTrendByDays(
                            requestBody
                        )

                if (model.code == "0000") {

                    // The cache is replaced before rendering so that a later count-mode switch
                    // redraws these same results.
                    trendList =
                        model.body

                    renderTrendChart()
                }

            } catch (_: Exception) {
            }
        }
    }

    /**
     * Sends only projCode; the monthly response is parsed as yyyy-MM because dateCategoryIndex is
     * 2 when this runs.
     */
    private fun fetchTradeTrendByMonth() {

        launch {

            try {

                val jsonObject =
                    JsonObject()

                jsonObject.addProperty(
                    "projCode",
                    projCode
                )

                val requestBody =
                    TrackerDataManager.getRequestBody(
                        jsonObject.toString()
                    )

                val model =
                    TrackerDataManager
                        .getInstance(
                            requireContext()
                        )
                        .tradeTrendByMonth(
                            requestBody
                        )

                if (model.code == "0000") {

                    trendList =
                        model.body

                    renderTrendChart()
                }

            } catch (_: Exception) {
            }
        }
    }

    /**
     * Turns each cached trend entry into a ChartBean labelled by its date, with the house count or
     * the money as its value depending on isHouseMode.
     */
    private fun renderTrendChart() {

        val chartList =
            ArrayList<ChartBean>()

        // Daily ranges arrive as yyyy-MM-dd and monthly totals as yyyy-MM; using the wrong pattern
        // would make every parse fail.
        val sdf =

            if (dateCategoryIndex != 2) {

                SimpleDateFormat(
                    "yyyy-MM-dd"
                )

            } else {

                SimpleDateFormat(
                    "yyyy-MM"
                )
            }

        // The label is shortened to month/day for daily data, or two-digit year/month for monthly
        // data.
        val timeSdf =

            if (dateCategoryIndex != 2) {

                SimpleDateFormat(
                    "MM/dd"
                )

            } else {

                SimpleDateFormat(
                    "yy/MM"
                )
            }

        trendList
            .orEmpty()
            .forEach {

                // An entry whose date fails to parse is skipped on its own, and the remaining
                // entries are still charted.
                try {

                    val date =
                        sdf.parse(it.date)

                    chartList.add(
                        ChartBean(
                            timeSdf.format(
                                Date(date.time)
                            ),

                            if (isHouseMode) {

                                it.house.toDouble()

                            } else {

                                it.money.toDouble()
                            },

                            0.0
                        )
                    )

                } catch (_: Exception) {
                }
            }

        // The unit passed with the data follows the same isHouseMode flag as the values, so counts
        // are labelled "套" and money "元".
        trendWidget.setChartData(
            chartList,
            if (isHouseMode) {
                "套"
            } else {
                "元"
            }
        )
    }
}
