/*
 * Draws a horizontal bar chart of ratios when the widget is constructed. initData inflates the
 * layout and sorts the beans by ratio. It then turns each bean into a bar entry scaled by 100,
 * keeps its name as the axis title, and passes both lists to setupChart. setupChart styles the
 * chart, takes its data sets from createDataSets, sizes the view height to the bar count, and
 * installs the axis and marker formatters. createDataSets reuses the chart's first data set when
 * one already exists and builds a new one otherwise.
 */
package com.brireno.moduleprojecttracker.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.tracker.base.LayoutIds
import app.tracker.base.ViewIds
import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.brireno.moduleprojecttracker.widget.chart.UnitMarkerView
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean
import com.scwang.smartrefresh.layout.util.SmartUtil
import java.util.Collections

class HorizontalHistogramWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context,attrs,defStyleAttr) {
    private var viewCache: HashMap<Int, View?>? = null


    /**
     * yVals1 and values are parallel lists: the entry at x = i takes its title from values[i]. The
     * marker gets both unit and isUnitAtFirst, but the bar value labels get only unit.
     */
    private fun setupChart(
        yVals1: java.util.ArrayList<BarEntry>,
        values: ArrayList<String>,
        unit: String,
        isUnitAtFirst: Boolean
    ) {
        val labels: ArrayList<String> = ArrayList()

        (findCachedView(ViewIds.chartLater) as HorizontalBarChart).run {
            setBackgroundColor(Color.WHITE)
            setDrawBarShadow(false)
            // Passing false draws each value label inside the end of its bar rather than past it.
            setDrawValueAboveBar(false)
            setDrawGridBackground(false)
            // 设置是否显示图表标签
            legend.isEnabled = false
            description.isEnabled = false
            // MPAndroidChart stops drawing value labels once the entry count reaches this limit,
            // so Int.MAX_VALUE keeps them shown for any number of bars.
            setMaxVisibleValueCount(Int.MAX_VALUE)
            isDoubleTapToZoomEnabled = false

            val dataSets: ArrayList<IBarDataSet> = ArrayList()
            dataSets.addAll(createDataSets(yVals1, isUnitAtFirst, unit))
            // create a data object with the datasets
            val data = BarData(dataSets)
            data.setValueTextSize(12f)
            // Entries sit one x unit apart, so a width of 0.3 leaves a gap of 0.7 between bars.
            data.barWidth = 0.3f
            setData(data)

            val layoutParams = layoutParams
            // Height grows with the bar count; labels adds nothing while empty. For 5 bars, 5 * 40
            // + 10 = 210f is passed to SmartUtil.dp2px.
            layoutParams.height = SmartUtil.dp2px((yVals1.size + labels.size) * 40f + 10f)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // Assigning the params again triggers a layout request, so the new height takes
            // effect.
            findCachedView(ViewIds.chartLater)!!.layoutParams = layoutParams


            val xAxis = xAxis
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            xAxis.setDrawAxisLine(false)
            // dataValuesCount is fixed at 11. Granularity 1 keeps labels on whole indexes, which
            // TruncatedTitleFormatter maps to titles.
            xAxis.labelCount = dataValuesCount
            xAxis.granularity = 1f
            xAxis.textSize = 12f
            xAxis.textColor = Color.parseColor("#666666")

            xAxis.valueFormatter = TruncatedTitleFormatter(values);

            val left = axisLeft
            left.isEnabled = false //左侧

            val right = axisRight
            right.isEnabled = false //右侧

            axisLeft.setDrawGridLines(false)
            // Both value axes start at 0, so every bar grows from the same baseline.
            axisLeft.axisMinimum = 0f
            axisRight.axisMinimum = 0f

            axisRight.setDrawAxisLine(false)
            axisLeft.setDrawLabels(false)

            // These extra offsets are in dp: 10 on the left and 10 on the bottom.
            setExtraOffsets(10f, 0f, 0f, 10f)

            isScaleXEnabled = false
            isScaleYEnabled = false


            // Setting chartView lets the marker be placed relative to the chart's bounds when a
            // bar is highlighted.
            val mv = UnitMarkerView(context, LayoutIds.layoutUnitMarker, unit, isUnitAtFirst)
            mv.chartView = findCachedView(ViewIds.chartLater) as HorizontalBarChart
            marker = mv
        }
    }

    private fun initData() {
        val view = LayoutInflater.from(context).inflate(LayoutIds.chartLaterView, null, false)
        addView(view)
        val yearQuestionsSolvedPercentage = arrayListOf<ChartBean>()

        var index = 0
        val entries = arrayListOf<BarEntry>()
        val values = arrayListOf<String>()
        // RatioComparator sorts in ascending ratio, so the lowest ratio gets index 0.
        if (yearQuestionsSolvedPercentage.size > 1) {
            Collections.sort(yearQuestionsSolvedPercentage, RatioComparator())
        }
        yearQuestionsSolvedPercentage.forEach {
            // A ratio of 0.42 gives x = index and a bar value of 42f.
            entries.add(BarEntry(index.toFloat(), it.ratio.toFloat() * 100))
            values.add(it.name)
            index++
        }

        // With unit "%" the bar labels always append the sign after the number. The marker
        // receives true for isUnitAtFirst.
        setupChart(entries, values, "%", true)
    }


    /**
     * If the chart already has data, the first set's values are replaced. The set, the BarData and
     * the chart are then notified in that order so that ranges and counts are recomputed, and that
     * same set is returned. Otherwise a new set is built with a single-color gradient and a
     * SuffixValueFormatter.
     */
    private fun createDataSets(values: ArrayList<BarEntry>, isUnitAtFirst: Boolean, unit: String): ArrayList<IBarDataSet> {
        val dataSets: ArrayList<IBarDataSet> = java.util.ArrayList()
        val chartView = findCachedView(ViewIds.chartLater) as HorizontalBarChart
        if (chartView.data != null && (chartView.data as BarData).dataSetCount > 0) {
            val dataSet: BarDataSet = (chartView.data as BarData).getDataSetByIndex(0) as BarDataSet
            dataSet.values = values
            dataSet.notifyDataSetChanged()
            (chartView.data as BarData).notifyDataChanged()
            chartView.notifyDataSetChanged()
            dataSets.add(dataSet)
        } else {
            val dataSet = BarDataSet(values, "chartView")
            dataSet.setDrawIcons(false)

            val startColor2 = Color.parseColor("#37C8EC")
            val endColor2 = Color.parseColor("#37C8EC")
            // The start and end colors are equal, so the bars look solid even though a gradient is
            // set.
            dataSet.setGradientColor(startColor2, endColor2)

            dataSet.valueFormatter = SuffixValueFormatter(unit);
            dataSet.valueTextColor = Color.parseColor("#000000")

            dataSets.add(dataSet)
        }
        return dataSets
    }

    private val dataValuesCount: Int
        get() = 11

    /**
     * This block must come after viewCache is declared. Initializers run in declaration order, so
     * if the block were moved above it, the null initializer would wipe the cache that initData
     * had filled.
     */
    init {
        initData()
    }

    fun findCachedView(resID:Int):View?{
        if (null == viewCache){
            viewCache = HashMap()
        }

        var view = viewCache!![resID]
        if (null == view){
            view = findViewById(resID)
            viewCache!![resID] = view
        }
        return view
    }
}
