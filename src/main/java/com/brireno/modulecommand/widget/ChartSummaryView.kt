/*
 * Builds a stacked bar chart and a two-per-row legend from ProjectData. setData turns each series
 * into one stacked bar at x = series index and leaves out the item at valueIndex. It passes the
 * bars, the colors, titles and units of the first series, and the series list on to setupChart and
 * setDescribe. The series list and units also feed the SeriesMarkerView shown when a bar is
 * selected. setValueIndex must come before setData for the skip to apply, and setOrgId before the
 * more link is tapped.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ArrayIds
import app.ColorIds
import app.LayoutIds
import app.ViewIds
import app.bigdata.DrillScope
import app.format.NumberFormats
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.brireno.modulecommand.chart.SeriesMarkerView
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.net.data.listdata.SeriesListData
import com.brireno.modulecommand.ui.resource.view.ResourceView

/**
 * Summary view showing stacked series in a bar chart, with a legend below it.
 */
class ChartSummaryView @JvmOverloads constructor(
    context: Context,
    private val listener: ResourceView.ActivityListener?
) : LinearLayout(context) {

    private val titleView: TextView
    private val unitView: TextView
    private val describeContainer: LinearLayout
    private val chart: BarChart
    /**
     * Late-initialized, so a tap on moreView before setOrgId throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orgId: String
    private val moreView: TextView
    /**
     * Passed to each SeriesMarkerView created in setupChart, and refilled by setMarkerList on
     * every setData.
     */
    private val markerList = arrayListOf<SeriesListData>()
    /**
     * One unit per item of the first series, including the item at valueIndex. setData clears and
     * refills it.
     */
    private val indexUnits = arrayListOf<String>()
    /**
     * Position within each series' data list of the item left out of the stacked bars.
     * updateChartData also drops the color at this position.
     */
    private var valueIndex = 0

    init {
        val view = LayoutInflater.from(context).inflate(LayoutIds.chart_summary, this, false)
        titleView = view.findViewById(ViewIds.title)
        unitView = view.findViewById(ViewIds.unit)
        describeContainer = view.findViewById(ViewIds.describe) as LinearLayout
        chart = view.findViewById(ViewIds.heapup_chart)
        moreView = view.findViewById(ViewIds.more)
        addView(view)
    }

    private fun setupChart(
        datas: List<BarEntry>,
        colors: MutableList<Int>,
        labels: List<String>) {
        chart.setBackgroundColor(Color.WHITE)
        chart.setDrawBarShadow(false)
        chart.setDrawValueAboveBar(false)
        chart.setDrawGridBackground(false)
        chart.legend.isEnabled = false
        chart.description.isEnabled = false
        // With a limit of 0, no value labels are drawn on the bars.
        chart.setMaxVisibleValueCount(0)
        chart.isDoubleTapToZoomEnabled = false
        chart.isScaleXEnabled = false
        chart.isScaleYEnabled = false
        chart.isDragEnabled = true
        // Starts slightly zoomed on x while scaling is disabled, so dragging is the only way to
        // reach bars at the edges.
        chart.zoomToCenter(1.10f, 1f)
        chart.setExtraOffsets(10f, 0f, 10f, 10f)

        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.textSize = 14f
        xAxis.granularity = 1f

        if (labels.isNotEmpty()) {
            // the series titles label the x axis
            xAxis.valueFormatter = AxisLabelFormatter(labels, xAxis)
        }

        // Bars are 0.3 wide and centered on their x, so the bar at x = 0 starts at -0.15. A
        // minimum of -0.25 keeps it from being clipped at the left edge.
        xAxis.axisMinimum = -0.25f

        val leftAxis = chart.axisLeft
        leftAxis.isEnabled = true
        leftAxis.setDrawZeroLine(false)
        leftAxis.setDrawGridLines(true)
        leftAxis.axisMinimum = 0f
        leftAxis.textColor = ContextCompat.getColor(context,ColorIds.axis_text)
        leftAxis.gridColor = ContextCompat.getColor(context, ColorIds.grid_line)

        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        leftAxis.valueFormatter = CompactValueFormatter()

        updateChartData(datas, colors)

        // marker shown when a bar is selected
        val mv = SeriesMarkerView(context, LayoutIds.marker_view, markerList, indexUnits,colors, false)

        mv.setChartView(chart)
        chart.marker = mv
    }

  private fun updateChartData(
      datas: List<BarEntry>,
      colors: MutableList<Int>) {
        // When a data set already exists, only its entries are swapped and the chart is told to
        // recompute. Colors set on the first build stay as they were.
        if (chart.data != null && (chart.data as BarData).dataSetCount > 0) {
            val set1 = chart.data.getDataSetByIndex(0) as BarDataSet
            set1.setValues(datas)
            set1.notifyDataSetChanged()
            (chart.data as BarData).notifyDataChanged()
            chart.notifyDataSetChanged()
        } else {
            val set = BarDataSet(datas, "barchart")
            // the value series itself is not drawn, so its color is dropped from a copy
            val barColors = ArrayList<Int>()
            barColors.addAll(colors)
            if (barColors.isNotEmpty()) {
                // Colors [A, B, C, D] with valueIndex 0 give bar colors [B, C, D], matching the
                // three stack segments setData built from four items.
                barColors.removeAt(valueIndex)
            }
            set.setDrawIcons(false)
            set.colors = barColors
            val dataSets = ArrayList<IBarDataSet>()
            dataSets.add(set)
            val data = BarData(dataSets)
            data.setValueTextSize(14f)
            data.barWidth = 0.3f
            chart.data = data
        }
    }

    private fun setMarkerList(list: List<SeriesListData>) {
        // Replaces the series from any earlier setData call.
        markerList.clear()
        markerList.addAll(list)
    }

    fun bindMoreClick(url: String, url2: String, isCity: Boolean) {
        // orgId is read when the view is tapped, not when this is called. The type sent is
        // DrillScope.CITY.value whatever isCity is.
        moreView.setOnClickListener{
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putString("url2", url2)
            bundle.putString("orgId", orgId)
            bundle.putInt("type", DrillScope.CITY.value)
            bundle.putBoolean("isCity", isCity)
            this.listener?.onDataReceived(bundle)
        }
    }

    @SuppressLint("SetTextI18n")
    fun setTitleAndUnit(titleStr: String, unitStr: String) {
        titleView.text = titleStr
        unitView.text = "\u5355\u4f4d: $unitStr"
    }

    fun getListener(): ResourceView.ActivityListener? = listener

    fun setData(it: ProjectData) {
        val entries = arrayListOf<BarEntry>()
        val colors = arrayListOf<Int>()
        val describes = arrayListOf<String>()
        val labels = arrayListOf<String>()
        indexUnits.clear()
        // series must be non-null or this throws NullPointerException. Each series becomes one
        // stacked BarEntry.
        it.series!!.forEachIndexed { index, data ->
            val vals = FloatArray(data.data.size - 1)
            var inner = 0
            // With four items and valueIndex 1, items 0, 2 and 3 fill vals[0], vals[1] and vals[2]
            // in that order.
            data.data.forEachIndexed { subIndex, dataData ->
                if (subIndex != valueIndex) {
                    vals[inner] = NumberFormats.convertAmount(false,false,dataData.`val`)
                    ++inner
                }
                // colors, titles and units are taken from the first series only
                if (index == 0) {
                    // Item k takes the k-th entry of chart_colors, so that array needs at least as
                    // many entries as the first series has items.
                    val colorRef = resources.getStringArray(ArrayIds.chart_colors)[subIndex]
                    colors.add(subIndex, Color.parseColor(colorRef))
                    describes.add(subIndex, dataData.title)
                    // One combined unit string is replaced by a shorter fixed unit, and any other
                    // unit is kept as given.
                    when(dataData.indexUnit) {
                        "\u603b\u8ba1-\u4ebf\u5143\u3001\u57ce\u5e02/\u9879\u76ee-\u4e07\u5143" -> indexUnits.add("\u4e07\u5143")
                        else -> indexUnits.add(dataData.indexUnit)
                    }
                }
            }
            val barEntry =
                BarEntry(index.toFloat(), vals)
            // The series title becomes the x-axis label for that bar.
            labels.add(data.title)
            entries.add(barEntry)
        }

        setMarkerList(it.series)
        setupChart(entries,colors,labels)
        // The legend gets the full color list, including the color at valueIndex, so titles and
        // colors stay aligned by item index.
        setDescribe(DescribeData(colors,describes,labels))
    }

    fun setDescribe(data: DescribeData) {
        describeContainer.removeAllViews()
        // Entries go two per widget, so five titles give widgets (0,1), (2,3) and (4). The last
        // one is bound with count 1 and an empty second title. colors needs at least as many
        // entries as describes.
        for (k in data.describes.indices) {
            if(k%2 == 0) {
                val descriptionWidget = DescriptionWidget(context)
                if(k == data.describes.size -1) {
                    descriptionWidget.bind(1, data.colors[k], 0, data.describes[k], "")
                } else {
                descriptionWidget.bind(2, data.colors[k], data.colors[k+1], data.describes[k], data.describes[k+1])
                }
                describeContainer.addView(descriptionWidget)
            }
        }
    }

    fun setOrgId(orgId: String) {
        this.orgId = orgId
    }

    fun setValueIndex(index: Int) {
        this.valueIndex = index
    }

    /**
     * Formats axis values, using K for thousands and W for ten-thousands.
     */
    class CompactValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            // Below 1000 the fraction is dropped, so 999.9 shows as 999.
            return when {
                // toInt truncates first, so 25000.7 becomes 25000. Then 25000 / 10000f = 2.5,
                // which goes through formatTwoDecimals and gets the W suffix.
                value >= 10000 -> "${NumberFormats.formatTwoDecimals((value.toInt() / 10000f).toString())}W"
                value >= 1000  -> "${NumberFormats.formatTwoDecimals((value.toInt() / 1000f).toString())}K"
                else -> value.toInt().toString()
            }
        }
    }

    /**
     * Formats x-axis labels, shortening long ones and rotating the labels.
     */
    class AxisLabelFormatter(
        private val labels: List<String>,
        private val axis: XAxis
    ) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val idx = value.toInt()
            // Indexes past the end clamp to the last label. The x values are the series indices
            // set in setData.
            val safeIdx = if (idx > labels.size -1) labels.size -1 else idx

            var text = labels[safeIdx]

            // shorten by character count
            if (text.length > 4) {
                // Keeps the first four characters, so a seven-character label becomes its first
                // four followed by "...".
                text = text.substring(0, 4) + "..."
            }

            if(text.length >= 4)
            // Sets the rotation on the shared axis as a side effect. Once any label of four or
            // more characters is formatted, the rotation stays at 30 degrees, since nothing here
            // resets it.
            axis.labelRotationAngle = 30f

            return text
        }
    }
}
