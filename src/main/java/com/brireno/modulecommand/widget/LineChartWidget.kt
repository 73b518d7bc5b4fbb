/*
 * Wraps an MPAndroidChart LineChart inside an inflated layout that also holds a title and a unit
 * label. Callers set the title and unit with setTitleAndUnit, optionally call setFormatValue, then
 * call setChartData. setChartData styles the chart and axes, installs label formatters, hands the
 * entries to applyLineData and attaches a LineMarkerView. The formatValue flag is shared by the
 * point-label formatter, which reads it whenever labels are drawn, and by the marker, which gets a
 * copy on each setChartData call. Later setChartData calls reuse the first dataset instead of
 * building a new one.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.command.base.ColorIds
import app.command.base.LayoutIds
import app.command.base.ViewIds
import app.format.NumberFormats
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.brireno.modulecommand.chart.LineMarkerView

class LineChartWidget : LinearLayout {

    /**
     * When true, point labels show the full float value; when false they are truncated to an
     * integer. The flag is also handed to LineMarkerView.
     */
    private var formatValue: Boolean = false

    /**
     * Every constructor sets both colours to the primary colour, and they only take effect when
     * applyLineData first creates the dataset.
     */
    private var lineColor: Int = 0
    private var circleColor: Int = 0

    constructor(context: Context) : super(context) {
        lineColor = ContextCompat.getColor(this.context!!, ColorIds.colorPrimary)
        circleColor = ContextCompat.getColor(this.context!!, ColorIds.colorPrimary)

        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        lineColor = ContextCompat.getColor(this.context!!, ColorIds.colorPrimary)
        circleColor = ContextCompat.getColor(this.context!!, ColorIds.colorPrimary)

        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        lineColor = ContextCompat.getColor(this.context!!, ColorIds.colorPrimary)
        circleColor = ContextCompat.getColor(this.context!!, ColorIds.colorPrimary)

        initViews()
    }

    private lateinit var lineChart: LineChart

    private lateinit var titleTv: TextView
    private lateinit var unit: TextView

    /**
     * Inflates the layout without attaching it, then adds the root explicitly so the widget has
     * one child. The lateinit views are assigned here, so every constructor must run this before
     * any other method touches them.
     */
    private fun initViews() {
        val itemView = LayoutInflater.from(context).inflate(LayoutIds.line_chart_widget, this, false)
        lineChart = itemView.findViewById(ViewIds.line_chart)

        titleTv = itemView.findViewById(ViewIds.title_tv)
        unit = itemView.findViewById(ViewIds.unit)
        val more = itemView.findViewById<TextView>(ViewIds.more)
        addView(itemView)
    }

    /**
     * If the chart already has a dataset, only its entries are replaced and the chart is notified.
     * The styling and the value formatter, with the bottomValue and topValue captured on that
     * first call, stay as they were. Otherwise a styled dataset is built and set as the chart's
     * data.
     */
    private fun applyLineData(lineChart: LineChart, values: MutableList<Entry>, bottomValue: Float, topValue: Float) {

        var set1: LineDataSet

        if (lineChart.data != null && lineChart.data.dataSetCount > 0) {
            set1 = lineChart.data.getDataSetByIndex(0) as LineDataSet
            set1.values = values
            set1.notifyDataSetChanged()
            lineChart.data.notifyDataChanged()
            lineChart.notifyDataSetChanged()

        } else {
            // create a dataset and give it a label
            set1 = LineDataSet(values, "DataSet 1")

            set1.setDrawIcons(false)

            set1.setValueTextColor(ContextCompat.getColor(context!!, ColorIds.value_text))
            set1.setLineWidth(1f)
            set1.setCircleRadius(6f)
            set1.setColor(lineColor)
            set1.setCircleColor(circleColor)
            set1.setDrawCircleHole(false)
            set1.setFormLineWidth(1f)
            set1.setFormLineDashEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
            set1.setFormSize(15f)
            set1.setValueTextSize(9f)
            set1.setDrawFilled(false)

            set1.setHighLightColor(ContextCompat.getColor(context!!, ColorIds.grid))

            set1.setDrawHorizontalHighlightIndicator(false)
            set1.setDrawVerticalHighlightIndicator(true)
            set1.disableDashedHighlightLine()
            set1.disableDashedLine()
            set1.setLineWidth(2.0f)

            set1.setValueFormatter(object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Only points equal to bottomValue or topValue get a label. For example, with
                    // bottom 3 and top 9, the value 9 prints "9", or "9.0" when formatValue is on,
                    // and 5 prints nothing.
                    return if (value == bottomValue || value == topValue) {
                        if (formatValue) {
                            value.toString()
                        } else {
                            value.toInt().toString()
                        }
                    } else {
                        ""
                    }
                }
            })

            val dataSets = ArrayList<ILineDataSet>()
            dataSets.add(set1) // add the data sets

            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            lineChart.data = data
        }

    }


    fun setChartData(values: MutableList<Entry>?, unit: String, times: List<String>, bottomValue: Float, topValue: Float, rotate: Boolean, zoom: Float = 1f) {
        lineChart.setExtraOffsets(10f, 0f, 10f, 10f)

        lineChart.setBackgroundColor(Color.WHITE)
        lineChart.description.isEnabled = false

        lineChart.setTouchEnabled(true)
        lineChart.setDrawGridBackground(false)
        lineChart.setDrawBorders(false)

        lineChart.setDragEnabled(true)
        lineChart.setScaleEnabled(false)
        lineChart.setPinchZoom(true)

        val l = lineChart.legend
        l.isEnabled = false
        lineChart.setNoDataText("暂无内容")
        lineChart.setNoDataTextColor(Color.parseColor("#666666"))
        // Zooms the X axis only, before any data is set. The default of 1 leaves the view
        // unzoomed.
        lineChart.zoomToCenter(zoom, 1f)

        val xAxis = lineChart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.setAvoidFirstLastClipping(false)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setAxisLineColor(ContextCompat.getColor(context!!, ColorIds.grid))
        xAxis.setGranularity(1f)

        // Starting the axis just below 0 keeps the first point, at index 0, away from the left
        // edge.
        xAxis.axisMinimum = -0.2f


        if (rotate) {
            xAxis.setLabelRotationAngle(30f)
        }

        // Entry x values are used as indices into times. With an empty list no time formatter is
        // installed on this call.
        if (times.isNotEmpty())
            xAxis.valueFormatter = TimeAxisValueFormatter(times)

        // A null list leaves any data already on the chart untouched.
        if (values != null) {
            applyLineData(lineChart, values, bottomValue, topValue)
        }

        val axisLeft = lineChart.axisLeft
        axisLeft.isEnabled = true
        val axisRight = lineChart.axisRight
        axisRight.isEnabled = false

        lineChart.axisLeft.setDrawGridLines(true)
        lineChart.axisLeft.setDrawLabels(true)
        lineChart.axisLeft.setDrawAxisLine(true)
        // The left axis always starts at zero, whatever the data minimum is.
        lineChart.axisLeft.axisMinimum = 0f
        lineChart.axisLeft.textColor = ContextCompat.getColor(context!!, ColorIds.axis_text)
        lineChart.axisLeft.gridColor = ContextCompat.getColor(context!!, ColorIds.grid)
        lineChart.axisLeft.axisLineColor = ContextCompat.getColor(context!!, ColorIds.grid)
        lineChart.axisLeft.valueFormatter = CompactValueFormatter()
        lineChart.axisRight.setDrawGridLines(false)
        lineChart.axisRight.setDrawAxisLine(false)
        lineChart.axisRight.setDrawLabels(false)
        lineChart.axisRight.setGridDashedLine(DashPathEffect(floatArrayOf(5f, 2f, 5f), 0f))


        // The marker gets formatValue's value at this moment, so setFormatValue must come before
        // setChartData to affect it.
        val mv = LineMarkerView(context, LayoutIds.marker_line, times, unit, formatValue)
        mv.chartView = lineChart
        lineChart.marker = mv


    }

    // abbreviates axis values: five or more digits as "W", four digits as "K"
    private class CompactValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val intValue = value.toInt()
            // The digit count of the truncated integer picks the branch. 12345.6 truncates to
            // "12345" (5 digits), so 1.23456 goes to formatTwoDecimals with "W". 2500 gives 2.5
            // with "K", and 999.9 truncates to 999 and prints "999".
            return if (intValue.toString().length >= 5) {
                NumberFormats.formatTwoDecimals((value / 10000).toString()) + "W"
            } else if (intValue.toString().length in 4..4) {
                NumberFormats.formatTwoDecimals((value / 1000).toString()) + "K"
            } else intValue.toString()
        }
    }

    @SuppressLint("SetTextI18n")
    fun setTitleAndUnit(titleStr: String, unit: String) {
        titleTv.setText(titleStr)
        this.unit.setText("单位: $unit")
    }

    /**
     * Point labels read this flag at draw time, but the marker only copies it when setChartData
     * builds the marker.
     */
    fun setFormatValue(formatValue: Boolean) {
        this.formatValue = formatValue
    }

    // indices past the end fall back to the last label; long labels are shortened
    private class TimeAxisValueFormatter(private val times: List<String>) : ValueFormatter() {
        private var label: String = ""

        override fun getFormattedValue(value: Float): String {

            // For example, with three labels an x of 5 shows times[2].
            label = if (value.toInt() >= times.size) {
                times[times.size - 1]
            } else {
                times[value.toInt()]
            }
            // Labels over five characters keep their first six characters plus "...", so
            // "ABCDEFGH" becomes "ABCDEF...".
            return if (label.length > 5) {
                label.substring(0, 6) + "..."
            } else {
                label
            }

        }
    }

}
