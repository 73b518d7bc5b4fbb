/*
 * Builds a self-contained chart view that inflates a layout holding a CombinedChart and draws
 * stacked bars on the left axis with a percentage line on the right axis. Construction runs
 * loadData, which turns beans into index-aligned bar entries, line entries and text labels, then
 * setupChart. setupChart merges the bar and line data built by createBarData and createLineData,
 * styles both axes, the legend and the offsets, and attaches a marker view. Every chart lookup
 * goes through findCachedView, whose map keeps views found by id. All setup happens once, inside
 * the constructor.
 */
package com.brireno.moduleprojecttracker.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import app.util.NumberFormatter

import app.module.base.ColorIds
import app.module.base.LayoutIds
import app.module.base.ViewIds

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.brireno.moduleprojecttracker.widget.chart.ChartMarkerView
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean
import com.brireno.moduleprojecttracker.widget.chart.data.MarkerData


class CombinedWidget : FrameLayout {

    /**
     * Color of the line and its circles; it is read only by createLineData during construction, so
     * assigning it later does not recolor the chart already built.
     */
    var lineColor = Color.parseColor("#FECE4D")

    /**
     * Gradient endpoints for the bars; both hold the same value, so the bars come out a single
     * flat color.
     */
    private var barColorStart = Color.parseColor("#37C8EC")
    private var barColorEnd = Color.parseColor("#37C8EC")

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The other two constructors chain here, so inflation and chart setup run once per instance,
     * during construction.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadData()
    }

    /**
     * The three lists must be index-aligned: entries use their list position as x, and the x-axis
     * formatter turns an x value back into an index into labels.
     */
    private fun setupChart(
        barData: List<BarEntry>,
        lineData: List<Entry>,
        xAxisLabels: List<String>
    ) {
        var labels = xAxisLabels
        val combinedData = CombinedData()
        combinedData.setData(createBarData(barData))
        combinedData.setData(createLineData(lineData))
        (findCachedView(ViewIds.chartView) as CombinedChart).data = combinedData
        val xAxis = (findCachedView(ViewIds.chartView) as CombinedChart).getXAxis()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(false)
        xAxis.textSize = 12f
        xAxis.granularity = 1f
        // Pads both ends so the outer bars, 0.35 wide, are not clipped; with three entries xMax is
        // 2, so the axis spans -0.25 to 2.25.
        xAxis.axisMaximum = combinedData.xMax + 0.25f
        xAxis.axisMinimum = -0.25f
        xAxis.setLabelCount(10)
        xAxis.textColor = Color.parseColor("#666666");

        // Granularity 1 keeps requested x values whole, so value.toInt() lands on a label index.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                var index = value.toInt()
                var label = labels[index]
                // A label longer than four characters keeps its first four plus "...", e.g.
                // "Residential" becomes "Resi...".
                if (label.length > 4) {
                    label = label.substring(0, 4) + "..."
                }
                // Rotation is set on the whole axis, so one label of four or more characters tilts
                // all labels by 30 degrees.
                if (label.length >= 4) {
                    xAxis.setLabelRotationAngle(30f)
                }
                return label
            }
        }

        val leftAxis = (findCachedView(ViewIds.chartView) as CombinedChart).getAxisLeft()
        leftAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        leftAxis.setLabelCount(5)
        leftAxis.zeroLineWidth = 0f
        leftAxis.textSize = 12f
        leftAxis.isEnabled = true
        leftAxis.setDrawGridLines(false)
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawAxisLine(false)
        leftAxis.textColor = Color.parseColor("#666666");
        // This assignment overrides the hex color set just above, so left labels use the axisText
        // resource color.
        leftAxis.textColor = ContextCompat.getColor(context, ColorIds.axisText)
        leftAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String? {
                // Bar values are shortened: 25000 becomes the formatted string of "2.5" plus "W",
                // 1500 becomes that of "1.5" plus "K", and 999.7 shows as "999".
                return if (value >= 10000) {
                    NumberFormatter
                        .formatString((value / 10000).toString()) + "W"
                } else if (value >= 1000) {
                    NumberFormatter
                        .formatString((value / 1000).toString()) + "K"
                } else {
                    value.toInt().toString()
                }
            }
        }

        val rightAxis = (findCachedView(ViewIds.chartView) as CombinedChart).getAxisRight()
        rightAxis.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        rightAxis.setLabelCount(5)
        rightAxis.zeroLineWidth = 0f

        rightAxis.textSize = 12f
        rightAxis.isEnabled = true
        rightAxis.textColor = Color.parseColor("#666666")
        rightAxis.gridColor = Color.parseColor("#f2f2f2")
        // Grid lines come only from the right axis, since the left axis and the x axis turn theirs
        // off.
        rightAxis.setDrawGridLines(true)
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawAxisLine(false)
        leftAxis.textColor = ContextCompat.getColor(context, ColorIds.axisText)
        // Line values are ratios already multiplied by 100, so 42.0 is labeled "42%".
        rightAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString() + "%"
            }
        }

        // Both axes start at zero, so bars and percentages share a common baseline.
        rightAxis.axisMinimum = 0f
        leftAxis.axisMinimum = 0f

        (findCachedView(ViewIds.chartView) as CombinedChart).setTouchEnabled(true)
        (findCachedView(ViewIds.chartView) as CombinedChart).setScaleEnabled(false)
        (findCachedView(ViewIds.chartView) as CombinedChart).setBackgroundColor(Color.WHITE)
        (findCachedView(ViewIds.chartView) as CombinedChart).setDrawBarShadow(false)
        (findCachedView(ViewIds.chartView) as CombinedChart).setDrawGridBackground(false)
        val legend = (findCachedView(ViewIds.chartView) as CombinedChart).getLegend()
        legend.isEnabled = false
        val description = (findCachedView(ViewIds.chartView) as CombinedChart).getDescription()
        description.isEnabled = false
        (findCachedView(ViewIds.chartView) as CombinedChart).setMaxVisibleValueCount(0)
        (findCachedView(ViewIds.chartView) as CombinedChart).setExtraOffsets(0f, 0f, 0f, 10f)
        var markers = ArrayList<MarkerData>()
        // One marker entry per series, bars first and the line second, both read from the same
        // entry lists the chart draws.
        markers.add(MarkerData("关注数", "组", barData.toMutableList(), false))
        markers.add(MarkerData("占比率", "%", lineData))
        val mv: ChartMarkerView = ChartMarkerView(this.getContext(), markers)
        mv.setChartView(findCachedView(ViewIds.chartView) as CombinedChart)
        (findCachedView(ViewIds.chartView) as CombinedChart).setMarker(mv)
    }

    /**
     * Binds the bars to the left axis; the stacked BarEntry values built in loadData render as
     * stacked segments in this single data set.
     */
    private fun createBarData(barData: List<BarEntry>): BarData {
        val barDataSet = BarDataSet(barData, "barchart")
        barDataSet.axisDependency = YAxis.AxisDependency.LEFT
        barDataSet.setDrawIcons(false)
        barDataSet.setGradientColor(barColorStart, barColorEnd)
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(barDataSet)
        val data = BarData(dataSets)
        // Bar width is in x-axis units, so each bar fills 0.35 of the one-unit gap between
        // indices.
        data.barWidth = 0.35f

        return data
    }

    /**
     * Binds the line to the right axis so percentages scale apart from the bar counts.
     */
    private fun createLineData(lineData: List<Entry>): LineData {
        val set = LineDataSet(lineData, "DataSet 1")
        set.axisDependency = YAxis.AxisDependency.RIGHT
        set.setDrawIcons(false)
        set.lineWidth = 2f
        set.circleRadius = 6f
        set.color = lineColor
        set.setCircleColor(lineColor)
        set.setDrawCircleHole(false)
        set.formLineWidth = 1f
        set.formSize = 15f
        set.valueTextSize = 9f
        // Only a solid vertical highlight line is drawn at the touched x, in the highlight
        // resource color.
        set.setHighLightColor(ContextCompat.getColor(context, ColorIds.highlight))
        set.setDrawHorizontalHighlightIndicator(false)
        set.setDrawVerticalHighlightIndicator(true)
        set.disableDashedHighlightLine()
        set.disableDashedLine()
        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set)
        return LineData(dataSets)
    }

    private fun loadData() {
        // With no parent passed, the inflated root's XML layout params are dropped and addView
        // gives it FrameLayout's default params.
        addView(LayoutInflater.from(context).inflate(LayoutIds.combinedLayout, null, false))

        val barEntries = ArrayList<BarEntry>()
        val lineEntries = ArrayList<Entry>()
        val xAxisLabels = ArrayList<String>()

        // For a bean at index 2 with value 5 and ratio 0.42, this adds a bar stacked as 5 and 15
        // at x 2, a line point of 42 at x 2, and the bean's name as label 2.
        ArrayList<ChartBean>().forEachIndexed { index, chartBean ->
            val floatArray = floatArrayOf(chartBean.value.toFloat(), chartBean.value.toFloat() + 10)
            barEntries.add(BarEntry(index.toFloat(), floatArray))
            lineEntries.add(Entry(index.toFloat(), chartBean.ratio.toFloat() * 100))
            xAxisLabels.add(chartBean.name)
        }

        setupChart(barEntries, lineEntries, xAxisLabels)
    }

    /**
     * Created lazily on first lookup and kept for the widget's lifetime, so repeated lookups of
     * the chart reuse one findViewById result.
     */
    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var el = viewCache?.get(id)
        // A null result is stored but reads back as null, so an id with no view is searched again
        // on every call.
        if (el == null) {
            el = this@CombinedWidget.findViewById<View>(id)
            viewCache?.put(id, el)
        }
        return el
    }
}
