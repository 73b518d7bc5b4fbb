/*
 * Draws a combined bar-and-line chart with a colour legend and an optional "more" button, all
 * inside one inflated layout. Callers set the configuration first (setMax, setUnitList, setLabels,
 * setAxesEnabled, setNoZeroBase, setIsArea) and then call setMixtureData. That call rebuilds the
 * shared colors list, redraws the legend rows and passes the data to setChartData, which builds
 * the data sets, axes, bar grouping and marker, so settings made afterwards only show at the next
 * setMixtureData call. setMoreListener wires the button on its own, and the click reads orgId,
 * type and summaryType at that moment.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.command.module.ColorIds
import app.command.module.LayoutIds
import app.command.module.ViewIds
import app.format.NumberFormats
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.brireno.modulecommand.chart.SeriesMarkerView
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.net.data.MixtureEntryData
import com.brireno.modulecommand.ui.resource.view.ResourceView

@SuppressLint("ViewConstructor")
class MixtureChartWidget @JvmOverloads constructor(context: Context) : RelativeLayout(context) {

    /**
     * Used as the right axis maximum in setChartData; it stays 0 unless setMax runs before
     * setMixtureData.
     */
    private var max: Float = 0.toFloat()
    private lateinit var type: String
    /**
     * Handed to the marker view, so setUnitList must run before setMixtureData or this lateinit
     * read throws.
     */
    private lateinit var unitList: List<String>
    /**
     * Put into the bundle on every click of the more button, so setOrgId must run before the first
     * click.
     */
    private lateinit var orgId: String
    /**
     * Once setNoZeroBase sets it, nothing here sets it back; it chooses between a fixed 0 floor
     * and a floor the library fits to the data.
     */
    private var noZeroBase = false
    private var leftAxisEnabled = true
    private var rightAxisEnabled = true
    /**
     * "line" moves the line sets to the right axis, "bar" moves the bar sets there, and with the
     * empty default every set stays on the left axis.
     */
    private var dominantType = ""
    /**
     * Filled with bar colours first, then line colours, so index i lines up with describe entry i.
     * It is cleared at the start of each setMixtureData call.
     */
    private val colors = ArrayList<Int>()
    private var summaryType = ""

    private var titleView: TextView
    private var unitView: TextView
    private var rateView: TextView
    private var chart: CombinedChart
    private var describeLayout: LinearLayout
    private var moreView: TextView
    private var isArea = true

    init {
        val view = LayoutInflater.from(context).inflate(LayoutIds.widget_mixture_chart,this,false)
        titleView = view.findViewById(ViewIds.title)
        unitView = view.findViewById(ViewIds.unit)
        rateView = view.findViewById(ViewIds.sell_rate_per_cent)
        chart = view.findViewById(ViewIds.cost_combinedChart)
        describeLayout = view.findViewById(ViewIds.describe)
        moreView = view.findViewById(ViewIds.more)
        addView(view)
    }

    fun setOrgId(orgId: String) {
        this.orgId = orgId
    }

    fun setType(type: String) {
        this.type = type
    }

    fun setTitle(titleStr: String) {
        this.titleView.visibility = View.VISIBLE
        this.titleView.text = titleStr
    }

    /**
     * Right-axis labels read rateView's text each time they are formatted, so the right string
     * here also becomes their suffix.
     */
    fun setLabels(left: Boolean, right: Boolean, leftStr: String, rightStr: String) {
        if (left) {
            unitView.visibility = View.VISIBLE
            unitView.text = leftStr
        } else {
            unitView.visibility = View.GONE
        }

        if (right) {
            rateView.visibility = View.VISIBLE
            rateView.text = rightStr
        } else {
            rateView.visibility = View.GONE
        }
    }

    fun setNoZeroBase() {
        noZeroBase = true
    }

    /**
     * Bar colours go in before line colours, and data.describe must follow that order because
     * setDescribe pairs colours and names by index. For two bars and one line, colors holds three
     * entries and describe entry 2 is shown in the line's colour.
     */
    fun setMixtureData(data: MixtureEntryData) {
        val describe = mutableListOf<String>()
        colors.clear()

        data.bars.forEach {
            colors.add(it.color)
        }
        data.lines?.forEach {
            colors.add(it.color)
        }

        describe.addAll(data.describe)
        setDescribe(DescribeData(colors, describe, ArrayList()))
        setChartData(data)
    }

    fun setAxesEnabled(left: Boolean, right: Boolean) {
        leftAxisEnabled = left
        rightAxisEnabled = right
    }

    fun setIsArea(isArea: Boolean) {
        this.isArea = isArea
    }

    fun setSummaryType(summaryType: String) {
        this.summaryType = summaryType
    }


    private fun setChartData(data: MixtureEntryData) {
        var combinedData = CombinedData()
        if (dominantType == "line") {
            combinedData.setData(buildBarData(data.bars))
            data.lines?.let {
                combinedData.setData(buildLineData(data.lines))
            }
        } else {
            data.lines?.let {
                combinedData.setData(buildLineData(data.lines))
            }
            combinedData.setData(buildBarData(data.bars))
        }
        chart.data = combinedData
        chart.setMaxVisibleValueCount(10)


        //X轴
        val xAxis = chart.xAxis

        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        xAxis.textSize = 14f
        // Starting at -0.25 leaves a margin before the first group; axisMaximum below uses the
        // same -0.25 start.
        xAxis.axisMinimum = -0.25f
        xAxis.setCenterAxisLabels(true)

        // Shared with the formatter below, it keeps the last in-range index so an out-of-range
        // axis value repeats the previous label. With three names, 3.4 truncates to 3, which is
        // out of range, so the label at lastIndex is shown again.
        var lastIndex = 0
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                var i = value.toInt()
                if (i in 0 until data.names.size ) {
                    lastIndex = i
                }
                var result = data.names[lastIndex]
                // A six-character name becomes its first four characters followed by "...".
                if (result.length > 4){
                    result = result.substring(0,4)+"..."
                }
                // The rotation is set on the axis itself and nothing here resets it, so once any
                // label reaches four characters all labels are drawn at 30 degrees.
                if (result.length >= 4) xAxis.labelRotationAngle = 30f
                return result
            }
        }
        //Y轴
        val axisLeft = chart.axisLeft
        axisLeft.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        axisLeft.setLabelCount(4)
        axisLeft.setDrawZeroLine(false)
        axisLeft.zeroLineWidth = 0f
        axisLeft.setDrawAxisLine(false)
        axisLeft.textColor = ContextCompat.getColor(context, ColorIds.chart_axis)

        axisLeft.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return when {
                    // Values are truncated before scaling. 25000.7 becomes 25000, and "2.5" goes
                    // to formatTwoDecimals with W appended; 1500 gives "1.5" with K; 999.9 shows
                    // as 999.
                    value >= 10000f -> NumberFormats.instance.formatTwoDecimals((value.toInt() / 10000f).toString()) + "W"
                    value >= 1000f -> NumberFormats.instance.formatTwoDecimals((value.toInt() / 1000f).toString()) + "K"
                    else -> value.toInt().toString()
                }
            }
        }

        val axisRight = chart.axisRight
        axisRight.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        axisRight.setLabelCount(4)
        axisRight.setDrawZeroLine(false)
        axisRight.zeroLineWidth = 0f
        axisRight.setDrawAxisLine(false)
        axisRight.axisMaximum = max
        axisRight.textColor = ContextCompat.getColor(context, ColorIds.chart_axis)
        axisRight.gridColor = ContextCompat.getColor(context, ColorIds.chart_axis)

        axisRight.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return when {
                    value >= 10000f -> NumberFormats.instance.formatTwoDecimals((value.toInt() / 10000f).toString()) + "W"
                    value >= 1000f -> NumberFormats.instance.formatTwoDecimals((value.toInt() / 1000f).toString()) + "K"
                    // Unlike the left axis, right-axis labels carry rateView's text with its label
                    // prefix removed. Values strictly between 0 and 1 keep two decimals, so with a
                    // rate text ending in %, 0.35 becomes formatTwoDecimals("0.35") followed by %.
                    value < 1 && value > 0 -> NumberFormats.instance.formatTwoDecimals(value.toString()) + rateView.text.toString().replace("单位：","")
                    else -> value.toInt().toString()+rateView.text.toString().replace("单位：","")
                }
            }
        }



        axisLeft.isEnabled = leftAxisEnabled
        axisRight.isEnabled = rightAxisEnabled
        axisLeft.setDrawGridLines(false)
        axisLeft.setDrawAxisLine(true)
        // By default both axes start at 0; after setNoZeroBase the library fits each floor to the
        // data.
        if (!noZeroBase) {
            axisLeft.axisMinimum = 0f
            axisRight.axisMinimum = 0f
        }else{
            axisLeft.setStartAtZero(false)
            axisRight.setStartAtZero(false)
        }
        axisRight.setDrawGridLines(false)
        axisRight.setDrawAxisLine(true)


        chart.isScaleEnabled = false
        chart.setTouchEnabled(true)
        chart.setBackgroundColor(Color.WHITE)
        chart.setDrawBarShadow(false)
        chart.setDrawGridBackground(false)

        //图例样式
        chart.legend.isEnabled = false
        //关闭描述
        chart.description.isEnabled = false
        //最大显示条目数
        chart.setMaxVisibleValueCount(0)

        // getGroupWidth is the set count times (barWidth + barSpace) plus groupSpace. With two bar
        // sets that is 2 × (0.25 + 0.01) + 0.48 = 1.0, so each name takes one x unit, and five
        // names give a maximum of 4.75. groupBars must use the same 0.48 and 0.01, or the groups
        // will not line up with this range.
        xAxis.axisMaximum = -0.25f + chart.barData.getGroupWidth(0.48f, 0.01f) * data.names.size
        chart.groupBars(0f, 0.48f, 0.01f)

        chart.invalidate()
        chart.setExtraOffsets(0f, 0f, 0f, 10f)
        chart.setVisibleXRangeMaximum(8f)
        chart.isDoubleTapToZoomEnabled = false
        chart.isScaleXEnabled = false
        chart.isScaleYEnabled = false
        // Bars are drawn first so the lines and their circles appear on top.
        chart.drawOrder = arrayOf(CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE)

        //MarkView
        val markView = SeriesMarkerView(context, LayoutIds.marker_series, data.list, unitList, colors, isArea)
        markView.chartView = chart
        chart.marker =  markView
    }

    private fun buildLineData(list: List<com.brireno.modulecommand.net.data.LineData>): LineData {
        val lineDataSets = ArrayList<ILineDataSet>()
        list.forEach { line ->
            val set = LineDataSet(line.lines, "line${line.color}")
            set.setDrawIcons(false)
            if (dominantType == "line") {
                set.axisDependency = YAxis.AxisDependency.RIGHT
            }

            set.lineWidth = 3f
            set.circleRadius = 6f
            set.color = line.color
            set.setCircleColor(line.color)
            set.setDrawCircleHole(false)
            set.valueTextSize = 9f
            set.circleRadius = 4f
            set.highLightColor = ContextCompat.getColor(context, ColorIds.chart_axis)
            set.setDrawHorizontalHighlightIndicator(false)
            set.setDrawVerticalHighlightIndicator(true)
            set.disableDashedHighlightLine()
            set.disableDashedLine()
            set.lineWidth = 2f
            lineDataSets.add(set)
        }
        return LineData(lineDataSets)
    }

    /**
     * Each input bar list becomes one data set with a gradient from color to endColor. The
     * barWidth of 0.25 is the value the group-width sum in setChartData depends on.
     */
    private fun buildBarData(list: List<com.brireno.modulecommand.net.data.BarData>): BarData {
        val barDataSets = ArrayList<IBarDataSet>()
        list.forEach { bar ->
            val set = BarDataSet(bar.barEntrys, "bar${bar.color}")
            if (dominantType == "bar") {
                set.axisDependency = YAxis.AxisDependency.RIGHT
            }
            set.setDrawIcons(false)
            set.setGradientColor(bar.color, bar.endColor)
            barDataSets.add(set)
        }
        val result = BarData(barDataSets)
        result.barWidth = 0.25f
        return result
    }

    /**
     * Legend rows hold two entries each, in index order. With five entries the rows show (0,1),
     * (2,3) and then 4 alone, bound with count 1 and a second colour of 0. colors needs at least
     * as many entries as describes, since colors[i] and colors[i + 1] are read by index.
     */
    private fun setDescribe(dataEntity: DescribeData) {
        describeLayout.removeAllViews()
        // Each description widget shows up to two entries
        for (i in dataEntity.describes.indices) {
            if (i % 2 == 0) {
                val widget = DescriptionWidget(context)
                if (i == dataEntity.describes.size - 1) {
                    widget.bind(1, dataEntity.colors[i],0, dataEntity.describes[i],"")
                } else {
                    widget.bind(2, dataEntity.colors[i], dataEntity.colors[i + 1],dataEntity.describes[i],dataEntity.describes[i + 1])
                }
                describeLayout.addView(widget)
            }
        }
    }

    /**
     * Takes effect at the next setMixtureData call, where it becomes the right axis maximum.
     */
    fun setMax(max: Float) {
        this.max = max
    }

    fun setUnitList(units: List<String>) {
        this.unitList = units
    }

    /**
     * Does nothing when listener is null. On click, the "url" entry is url or url2 depending on
     * useFirstUrl, and isCity is the opposite of useFirstUrl. summaryType and urlType are added
     * only when both are non-empty, so type is read only in that case.
     */
    fun setMoreListener(url: String, url2: String, listener: ResourceView.ActivityListener?, useFirstUrl: Boolean, chartType: Int) {
        if (listener != null) {
            moreView.visibility = View.VISIBLE
            moreView.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("url", if (useFirstUrl) url else url2)
                bundle.putString("url2", url2)
                bundle.putString("orgId", orgId)
                if (summaryType.isNotEmpty() && type.isNotEmpty()) {
                    bundle.putString("summaryType", summaryType)
                    bundle.putString("urlType", type)
                }
                bundle.putInt("type", chartType)
                bundle.putBoolean("isCity", !useFirstUrl)
                listener.onDataReceived(bundle)
            }
        }
    }
}
