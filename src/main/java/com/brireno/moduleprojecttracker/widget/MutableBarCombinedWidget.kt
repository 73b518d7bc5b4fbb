/*
 * Shows a combined chart with bars plotted against the left Y axis and a line plotted against the
 * right Y axis, optionally above a row of legend items. setChartData rebuilds the whole view each
 * time it is called. It stores the bar colors and then hands the entries to updateChart, which
 * configures the axes and builds a tap marker. Call setSummaryBeans before setChartData, because
 * the legend row is built from summaryBeans during setChartData. The marker's series come from the
 * bar entries: stacked entries give two series, and single-value entries are divided by 10000.
 */
package com.brireno.moduleprojecttracker.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.brireno.moduleprojecttracker.R
import app.util.NumberFormatter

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
import com.brireno.modulebase.utils.L
import com.brireno.moduleprojecttracker.widget.chart.ChartMarkerView
import com.brireno.moduleprojecttracker.widget.chart.data.ChartSummaryBean
import com.brireno.moduleprojecttracker.widget.chart.data.MarkerData

import java.util.ArrayList

class MutableBarCombinedWidget @JvmOverloads constructor(
        context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Assigned only in setChartData, so every method that dereferences it with !! must run after
     * that call.
     */
    private var chartView: CombinedChart? = null
    /**
     * While this is null, no legend items are added to the summary row.
     */
    private var summaryBeans: MutableList<ChartSummaryBean>? = null
    /**
     * Read only when createLineData runs, so a change takes effect only on the next setChartData.
     */
    @ColorInt
    var lineColor = Color.parseColor("#FECE4D")

    /**
     * Returns early on an empty bar list, which leaves the newly inflated chart with no data set.
     * Otherwise it builds the data, styles both Y axes, scales them from the largest values, and
     * attaches the marker.
     */
    private fun updateChart(vals: MutableList<BarEntry>, line: MutableList<Entry>, xVals: MutableList<String>) {

        if (vals.isEmpty()) {
            return
        }

        val combinedData = CombinedData()

        // createBarData reads the colors field, so setChartData has to assign colors before it
        // calls this method.
        combinedData.setData(createBarData(vals))
        combinedData.setData(createLineData(line))


        chartView!!.data = combinedData

        // x轴
        val xAxis = chartView!!.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM// 设置X轴的位置
        xAxis.setDrawGridLines(false) // 不设置X轴网格线
        xAxis.setDrawAxisLine(false) // 不设置X轴轴线
        xAxis.textSize = 12f // 设置字体
        xAxis.granularity = 1f //设置重复的值不显示
        // Pads the axis by 0.25 on each side so the outer bars are not clipped, e.g. five bars at
        // x 0 to 4 give an axis from -0.25 to 4.25.
        xAxis.axisMaximum = combinedData.xMax + 0.25f//设置X轴的最大值
        xAxis.axisMinimum = -0.25f//设置X轴的最小值
        xAxis.setTextColor(Color.parseColor("#666666"))
        xAxis.valueFormatter = AxisLabelFormatter(xVals, xAxis)

        // 左侧Y轴
        val axisLeft = chartView!!.axisLeft
        //绘制在图形的外侧
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        axisLeft.zeroLineWidth = 0f //0刻度线的宽度
        axisLeft.textSize = 12f // 字体
        axisLeft.isEnabled = true// 是否启用
        axisLeft.setDrawGridLines(true)//绘制格网线

        axisLeft.gridColor = Color.parseColor("#f2f2f2")
        axisLeft.setDrawZeroLine(false)
        axisLeft.setDrawAxisLine(false)
        axisLeft.setTextColor(Color.parseColor("#666666"))

        // Runs after the parsed grey set above, so this resource color is the one that is used.
        axisLeft.textColor = ContextCompat.getColor(context!!, R.color.chart_axis_text)
        axisLeft.valueFormatter = CompactValueFormatter()


        // 右侧Y轴
        val rightYAxis = chartView!!.axisRight
        rightYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        rightYAxis.zeroLineWidth = 0f // 0刻度线的宽度
        rightYAxis.textSize = 12f // 字体

        rightYAxis.isEnabled = true// 是否启用

        // 右侧Y轴不要刻度线
        rightYAxis.setTextColor(Color.parseColor("#666666"))

        rightYAxis.setDrawGridLines(false)
        rightYAxis.setDrawZeroLine(false)
        rightYAxis.setDrawAxisLine(false)
        rightYAxis.axisMinimum = 0f

        axisLeft.axisMinimum = 0f

        // maxValue drives the left axis scale from the bar values, and rightMaxValue drives the
        // right axis scale from the line values.
        var maxValue = 0f
        var rightMaxValue = 0f

        line.forEach {
            if (it.y > rightMaxValue) {
                rightMaxValue = it.y
            }
        }

        val maxCount = 5

        // For small maxima, the axis top is set to max + 1 and the label count is forced to the
        // truncated max, e.g. 3.6 gives a top of 4.6 with 3 labels. At 5 or more, the top is left
        // to the chart and 5 labels are forced.
        if (rightMaxValue < maxCount) {
            rightYAxis.axisMaximum = rightMaxValue + 1
            rightYAxis.setLabelCount(rightMaxValue.toInt(), true)
        } else {
            rightYAxis.setLabelCount(5, true)
        }

        rightYAxis.valueFormatter = PercentFormatter()


        chartView!!.setTouchEnabled(true)
        chartView!!.setScaleEnabled(false)

        chartView!!.setBackgroundColor(Color.WHITE)
        chartView!!.setDrawBarShadow(false)
        chartView!!.setDrawGridBackground(false)

        chartView!!.legend.isEnabled = false
        chartView!!.description.isEnabled = false

        chartView!!.isDoubleTapToZoomEnabled = false
        chartView!!.setMaxVisibleValueCount(3)

        chartView!!.setExtraOffsets(5f, 0f, 10f, 10f)

        // With more than 7 bars, the chart zooms 1.4 times horizontally around the centre and
        // keeps the vertical scale, which leaves room between the bars.
        if (vals.size > 7) {
            chartView!!.zoomToCenter(1.4f, 1f)
        }

        val markerDatas = ArrayList<MarkerData>()

        val summaryBarchartSets = ArrayList<Entry>()
        val summaryUnitcontractBarchartSets = ArrayList<Entry>()


        // Builds the marker series by bar index and tracks the largest bar value at the same time.
        vals.forEachIndexed { index, barEntry ->

            if (barEntry.yVals != null && barEntry.yVals.size > 1) {

                // For a stacked entry, y is the sum of the stack, so yVals [3, 2] gives 5 for the
                // axis scale, while the two marker series get 3 and 2.
                if (barEntry.y > maxValue) {
                    maxValue = barEntry.y
                }

                if (barEntry.yVals[1] > maxValue) {
                    maxValue = barEntry.yVals[1]
                }

                summaryBarchartSets.add(Entry(index.toFloat(), barEntry.yVals[0]))
                summaryUnitcontractBarchartSets.add(Entry(index.toFloat(), barEntry.yVals[1]))

            } else {
                // 单值柱按万为单位显示
                summaryBarchartSets.add(Entry(index.toFloat(), barEntry.y / 10000))
                // The axis is scaled from the raw y value, but the marker uses the value in units
                // of 10000, e.g. 25000 shows as 2.5.
                if (barEntry.y > maxValue) {
                    maxValue = barEntry.y
                }
            }

        }

        // Applies the same small-maximum rule that is used for the right axis.
        if (maxValue < maxCount) {
            axisLeft.axisMaximum = maxValue + 1
            axisLeft.setLabelCount(maxValue.toInt(), true)
        } else {
            axisLeft.setLabelCount(maxCount, true)
        }


        L.i("maxValue:$maxValue,rightMaxValue:$rightMaxValue")
        // A non-empty second series means at least one stacked entry was seen, so two group-count
        // rows are added. Otherwise a single row in 万 is added. The line series is then appended
        // as a percentage row in both cases.
        if (summaryUnitcontractBarchartSets.size > 0) {
            markerDatas.add(MarkerData("渠道正常成交客户", "组", summaryBarchartSets, false))
            markerDatas.add(MarkerData("渠道风险客户", "组", summaryUnitcontractBarchartSets, false))
        } else {
            markerDatas.add(MarkerData("不结佣金额", "万", summaryBarchartSets, false))
        }
        markerDatas.add(MarkerData("风险比例", "%", line))

        // The marker receives every series together with the x titles, so it can describe the
        // tapped index.
        val mv = ChartMarkerView(context, markerDatas, xVals)

        mv.chartView = chartView

        chartView!!.marker = mv


    }

    /**
     * Maps an x value to an index in list and returns an empty label for negative or out-of-range
     * values. Labels longer than 4 characters become their first 4 plus "...", e.g. "ABCDEF"
     * becomes "ABCD...".
     */
    private inner class AxisLabelFormatter(private val list: MutableList<String>, private val axis: XAxis) : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            var valueText = ""
            val index = value.toInt()

            if (!(value < 0 || index > list.size - 1)) {
                valueText = list[index]
            }

            if (valueText.length > 4) {
                valueText = valueText.substring(0, 4)
                valueText += "..."
            }

            // Once any label of 4 or more characters appears, the axis is rotated to 30 degrees,
            // and nothing here sets it back.
            if (valueText.length >= 4) {
                axis.labelRotationAngle = 30f
            }
            return valueText
        }
    }

    /**
     * Truncates toward zero, e.g. 12.7 becomes "12%".
     */
    private class PercentFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return "${value.toInt()}%"
        }
    }

    /**
     * Divides by 1e8, 1e4 or 1e3 at those thresholds and adds the matching unit, e.g. 25000 gives
     * the formatted 2.5 followed by 万. Values below 1000, including negative ones, are truncated
     * to whole numbers.
     */
    private class CompactValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return when {
                value >= 100000000f -> {
                    NumberFormatter.formatString((value / 100000000f).toString()) + "亿"
                }
                value >= 10000f -> {
                    NumberFormatter.formatString((value / 10000f).toString()) + "万"
                }
                value >= 1000f -> {
                    NumberFormatter.formatString((value / 1000f).toString()) + "千"
                }
                else -> {
                    value.toInt().toString()
                }
            }

        }
    }

    /**
     * Puts one bar set on the left axis. The width is in x units, so fewer than 3 bars get a thin
     * 0.1 and 3 or more get 0.35.
     */
    private fun createBarData(list: MutableList<BarEntry>): BarData {
        val set1 = BarDataSet(list, "barchart")
        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.setDrawIcons(false)
        set1.setDrawValues(false)
        set1.colors = colors
        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)

        val d = BarData(dataSets)

        if (list.size<3) {
            d.barWidth = 0.1f
        } else {
            d.barWidth = 0.35f
        }

        return d

    }

    /**
     * Puts one line set on the right axis, coloured with lineColor, with solid lines and only a
     * vertical highlight line when a point is tapped.
     */
    private fun createLineData(line: MutableList<Entry>): LineData {
        val set = LineDataSet(line, "DataSet 1")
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
        set.highLightColor = ContextCompat.getColor(context!!, R.color.chart_highlight)
        set.setDrawHorizontalHighlightIndicator(false)
        set.setDrawVerticalHighlightIndicator(true)
        set.disableDashedHighlightLine()
        set.disableDashedLine()
        set.setDrawValues(false)


        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set)

        val lineData = LineData(dataSets)

        return lineData
    }

    /**
     * Replaced on every setChartData call, before updateChart, so it always matches the bars being
     * drawn.
     */
    private var colors: MutableList<Int> = ArrayList()

    /**
     * Clears the old view, inflates a fresh layout, and fills the legend row only when there are
     * bars. It then adds the view, stores the colors, and draws the chart, and that order matters
     * because updateChart reads the colors field.
     */
    fun setChartData(values: MutableList<BarEntry>, lines: MutableList<Entry>, titles: MutableList<String>, colors: MutableList<Int>) {

        removeAllViews()

        val view = LayoutInflater.from(context).inflate(R.layout.widget_mutable_bar_combined, null, false)

        chartView = view.findViewById(R.id.combinedChart)

        if (values.isNotEmpty()) {
            val summaryLt = view.findViewById<LinearLayout>(R.id.summaryLt)
            summaryBeans?.forEach {

                // Type 0 uses the default item layout, and any other type uses the alternate one.
                val summaryView = if (it.type == 0) {
                    LayoutInflater.from(context).inflate(R.layout.item_chart_summary_default, null, false)
                } else {
                    LayoutInflater.from(context).inflate(R.layout.item_chart_summary_other, null, false)
                }

                val lineView = summaryView.findViewById<View>(R.id.lineView)
                val labelTv = summaryView.findViewById<TextView>(R.id.labelTv)

                lineView.setBackgroundColor(it.color)
                labelTv.text = it.name

                summaryLt.addView(summaryView)
            }
        }

        addView(view)

        this.colors = colors

        updateChart(values, lines, titles)
    }

    fun setSummaryBeans(summaryBeans: MutableList<ChartSummaryBean>) {
        this.summaryBeans = summaryBeans
    }
}
