/*
 * Shows a ProjectData item list as a one-series bar chart with one bar per item. setData passes
 * any users to setResourceUsers, then builds two parallel lists, bar entries and labels, both
 * indexed by position. setupChart styles the chart and axes and attaches the marker. Only after
 * that does it call setBarData, which either creates the styled data set or swaps new values into
 * the existing one.
 */
package com.brireno.modulecommand.ui.resource.view.project

import android.content.Context
import android.graphics.Color

import androidx.core.content.ContextCompat

import com.brireno.modulecommand.R
import app.format.NumberFormats

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.brireno.modulecommand.chart.ValueMarkerView
import com.brireno.modulecommand.chart.formatter.TruncatedLabelFormatter
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.ui.resource.view.ResourceView

import kotlinx.android.synthetic.main.view_project_cycle.view.*

class ProjectCycleView(context: Context) : ResourceView(context) {


    override fun getLayoutID(): Int {
        return R.layout.view_project_cycle

    }


    // All zoom gestures are off. Value labels are drawn only while fewer than 10 bars are visible,
    // so a 10-item list already shows its bars without numbers.
    private fun setupChart(values: ArrayList<BarEntry>, titles: List<String>) {
        period_barchart.setBackgroundColor(Color.WHITE)
        period_barchart.setDrawBarShadow(false)
        period_barchart.setDrawValueAboveBar(true)
        period_barchart.setDrawGridBackground(false)
        period_barchart.legend.isEnabled = false
        //图表描述
        period_barchart.description.isEnabled = false
        //最多显示个点的值
        period_barchart.setMaxVisibleValueCount(10)
        period_barchart.isDoubleTapToZoomEnabled = false
        period_barchart.isScaleXEnabled = false
        period_barchart.isScaleYEnabled = false
        // 文字转化
        val formatter = TruncatedLabelFormatter(titles)
        period_barchart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            // Granularity 1 keeps x labels on whole indices, which are the positions toBarEntries
            // gives the bars, so each label maps to one title.
            granularity = 1f
            valueFormatter = formatter
        }

        // The hidden left axis still holds the bars' range; setting axisMinimum to 0 there and on
        // the right axis starts both bars and grid at zero.
        period_barchart.axisLeft.isEnabled = false
        period_barchart.axisRight.apply {
            isEnabled = true
            labelCount = 3
        }
        period_barchart.axisLeft.setDrawGridLines(false)
        period_barchart.axisLeft.axisMinimum = 0f
        // With no axis line and no labels, the right axis adds only the gray horizontal grid
        // lines.
        period_barchart.axisRight.apply {
            setDrawGridLines(true)
            axisMinimum = 0f
            setDrawAxisLine(false)
            setDrawLabels(false)
            gridColor = ContextCompat.getColor(context, R.color.line_gray)
        }


        val mv = ValueMarkerView(context, R.layout.marker_content, "个")
        mv.setChartView(period_barchart)
        period_barchart.marker = mv



        // Data is set last, so the axis range calculated when the data arrives already uses the
        // zero minimums.
        setBarData(values)
    }


    // A bar's x is its item's list index, so item 2 becomes BarEntry(2f, value) and lines up with
    // label 2 from extractTitles.
    private fun toBarEntries(data: List<IndexOtherData>): ArrayList<BarEntry> {
        val values = ArrayList<BarEntry>()
        for (i in data.indices) {
            val v = data[i].`val`
            values.add(
                BarEntry(
                    i.toFloat(),
                    NumberFormats.toFloatOrZero(v)
                )
            )
        }
        return values
    }

    private fun extractTitles(data: List<IndexOtherData>): List<String> {
        val labels = mutableListOf<String>()
        data.indices.forEach { i ->
            val label = data[i].title
            labels.add(label)
        }
        return labels
    }


    // When the chart already has data, the first set receives the new values, and the set, the
    // BarData and the chart are each notified so the ranges are recalculated. Only the first-time
    // branch applies the gradient, the formatter, the 14f text size and the 0.4 bar width (40% of
    // the one-unit spacing between bars).
    private fun setBarData(values: java.util.ArrayList<BarEntry>) {
        val set1: BarDataSet
        if (period_barchart.data != null && period_barchart.data.dataSetCount > 0) {
            set1 = period_barchart.data.getDataSetByIndex(0) as BarDataSet
            set1.values = values
            set1.notifyDataSetChanged()
            period_barchart.data.notifyDataChanged()
            period_barchart.notifyDataSetChanged()
        } else {
            set1 = BarDataSet(values, "barchart")
            set1.setDrawIcons(false)
            set1.setGradientColor(Color.parseColor("#6BCF8D"), Color.parseColor("#4DAB6D"))
            set1.valueFormatter = CountValueFormatter()
            val dataSets: java.util.ArrayList<IBarDataSet> = java.util.ArrayList()
            dataSets.add(set1)
            val data = BarData(dataSets)
            data.setValueTextSize(14f)
            data.barWidth = 0.4f
            period_barchart.data = data
        }
    }


    // toInt truncates toward zero, so 3.7f is shown as "3 个".
    class CountValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return "${value.toInt()} 个"
        }
    }

    // Both lists are read from the same data.data, so bar i and label i describe the same item.
    private fun setData(data: ProjectData) {
        val users = data.users
        if (!users.isNullOrEmpty()) {
            setResourceUsers(users)
        }

        /**
         * 柱状图
         */
        setupChart(
            toBarEntries(NumberFormats.orEmptyList(data.data)),
            extractTitles(NumberFormats.orEmptyList(data.data))
        )
    }
}
