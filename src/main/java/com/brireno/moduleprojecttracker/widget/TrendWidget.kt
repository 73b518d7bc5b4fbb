/*
 * Builds a line chart inside this frame layout from a list of ChartBean values: setChartData
 * inflates a fresh layout, keeps its LineChart in chartView and then calls renderChart.
 * renderChart turns each bean's value into an Entry whose x is the bean's position in the list,
 * styles one data set through createDataSet, and sets up the axes, zoom and marker. The bottom
 * axis draws each point's bean name through XLabelFormatter, the left axis shortens its numbers
 * through ValueUnitFormatter, and the marker shows the unit string. The chart holds shared state,
 * so chartView must be assigned before renderChart runs.
 */
package com.brireno.moduleprojecttracker.widget

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import common.lib.res.ColorIds
import common.lib.res.LayoutIds
import common.lib.res.ViewIds

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.brireno.moduleprojecttracker.widget.chart.UnitMarkerView
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean

class TrendWidget : FrameLayout {

    /**
     * Assigned only by setChartData; while it is null, renderChart does nothing.
     */
    var chartView: LineChart? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Gives the points one line style with filled area and solid circles, hides the per-point
     * value text, and highlights a touched point with only a vertical line in the highlight
     * colour.
     */
    private fun createDataSet(values: ArrayList<Entry>): LineDataSet {
        val set1: LineDataSet = LineDataSet(values, "Left")
        set1.setDrawIcons(false)
        //字体颜色
        set1.setValueTextColor(Color.parseColor("#666666"))

        //真正线条
        set1.setLineWidth(1f)
        set1.setColor(Color.parseColor("#1EB4FF"))
        set1.setCircleColor(Color.parseColor("#1EB4FF"))

        set1.setFormLineWidth(1f)
        set1.setFormLineDashEffect(DashPathEffect(floatArrayOf(10f, 5f), 0f))
        set1.setFormSize(15f)

        // text size of values
        set1.setValueTextSize(9f)

        // set the filled area
        set1.setDrawFilled(true) //若 true ，启动 LineChart 填充变量。
        set1.setCircleRadius(5f)
        set1.setDrawCircleHole(false) //若 true ，则在每个 Circle 中间绘制一个 Hole
        //设置左右侧坐标系
        set1.setAxisDependency(YAxis.AxisDependency.LEFT)
        //设置坐标线颜色
        set1.setHighLightColor(ContextCompat.getColor(context, ColorIds.chartHighlight))
        //是否显示水平区分线
        set1.setDrawHorizontalHighlightIndicator(false)
        // 在曲线图中显示 数据点的值
        set1.setDrawValues(false)
        //是否显示纵向区分线
        set1.setDrawVerticalHighlightIndicator(true)
        //设置折线
        set1.disableDashedHighlightLine()
        set1.disableDashedLine()
        return set1
    }

    /**
     * Returns without any work when there is no chart or the list is null or empty, so an empty
     * list leaves the inflated chart unconfigured.
     */
    private fun renderChart(
        list: List<ChartBean>?,
        unit: String
    ) {
        if (chartView != null && list != null && list.isNotEmpty()) {
            val chart = chartView!!
            // Adds 10 of extra offset at the bottom only, below the x-axis labels.
            chart.setExtraOffsets(0f, 0f, 0f, 10f)
            chart.setBackgroundColor(Color.WHITE)
            //关闭 description
            val description = chart.getDescription()
            description.setEnabled(false)
            //启用 chart 的触摸事件
            chart.setTouchEnabled(true)
            //设置是否在图表中绘制背景。
            chart.setDrawGridBackground(false)
            //设置是否绘制包围整个屏幕的边框。
            chart.setDrawBorders(false)
            //setDragEnabled 是否开启拖动效果
            chart.setDragEnabled(true)
            chart.setScaleEnabled(false)
            //设置图表数据上是否 同时支持 捏取缩放，同时支持x轴和y轴缩放。 true 表示开启
            chart.setPinchZoom(true)
            //设置数据容纳度。
            if (list?.size ?: 0 > 25) {
                // The more points there are, the further the x axis is zoomed in, and dragging
                // scrolls through the rest: more than 25 points zooms by 2.6, 16 to 25 by 2.3, 8
                // to 15 by 1.9, and 7 or fewer are not zoomed.
                chart.zoomToCenter(2.6f, 1f)
            } else if (list?.size ?: 0 > 15) {
                chart.zoomToCenter(2.3f, 1f)
            } else if (list?.size ?: 0 > 7) {
                chart.zoomToCenter(1.9f, 1f)
            }
            val mLegend = chart.getLegend() // 设置比例图标示
            mLegend.setEnabled(false)
            val xAxis = chart.getXAxis()
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            //设置坐标轴字体颜色
            xAxis.setTextColor(Color.parseColor("#666666"))
            //是否避免第一个和最后一个轴线与轴顶部或底部的交叉。
            xAxis.setAvoidFirstLastClipping(false)
            //是否绘制坐标线
            xAxis.setDrawAxisLine(false)
            xAxis.setDrawGridLines(false)
            // Keeps x labels on whole steps, so each label lands on an entry's index and
            // XLabelFormatter can map it back to a bean name.
            xAxis.setGranularity(1f)
            //设置坐标轴字体大小
            xAxis.setTextSize(12f)
            //创建一个数据集,并给它一个类型
            var set1: LineDataSet? = null
            if (list != null && list.isNotEmpty()) {
                val values = java.util.ArrayList<Entry>()
                // Entries get x values 0, 1, 2 and so on in list order, not a value taken from the
                // bean.
                var index = 0
                for (e in list) {
                    var  entry = e.value.toFloat()
                    values.add(Entry(index.toFloat(), entry))
                    index++
                }
                set1 = createDataSet(values)
            }
            // create a data object with the data sets
            val data = LineData(set1)
            //设置横坐标
            xAxis.setValueFormatter(XLabelFormatter(list))

            // set data
            chart.setData(data)

            //设置 Y 坐标
            val y = chart.getAxisRight() //设置 Y 轴
            //是否启用
            y.setEnabled(false)
            // The right axis is switched off, so only the left axis shows values.
            chart.getAxisRight().setDrawGridLines(false) //是否绘制 Y 轴上的刻度横线
            chart.getAxisRight().setDrawLabels(false)
            chart.getAxisRight().setDrawAxisLine(false) //是否绘制 Y 轴线

            //支持左右滑动
            chart.setDragEnabled(true)

            val yL = chart.getAxisLeft() //设置 Y 轴
            //是否启用
            yL.setEnabled(true)
            chart.getAxisLeft().setDrawGridLines(true) //是否绘制 Y 轴上的刻度横线
            chart.getAxisLeft().setDrawLabels(true)
            chart.getAxisLeft().setDrawAxisLine(false) //是否绘制 Y 轴线
            chart.getAxisLeft().setGridColor(Color.parseColor("#f2f2f2"))
            // Both start at 0, so the axis minimum is never above 0: values 3 and 7 give a minimum
            // of 0, while -2 and 7 give -2.
            var maxValue = 0.0
            var minValue = 0.0
            list?.forEach{
                if(it.value > maxValue){
                    maxValue = it.value
                }
                if(it.value < minValue){
                    minValue = it.value
                }
            }


            chart.getAxisLeft().setAxisMinimum(minValue.toFloat())
            // Small ranges get one label per unit. A maximum of 3 is odd, so the axis top becomes
            // 4 with 3 labels. A maximum of 4 keeps the automatic top with 4 labels. A maximum of
            // 2.5 leaves a remainder, so the top becomes 3.5 with 2 labels.
            if(maxValue < 5){
                if(maxValue%2 != 0.0){
                    chart.getAxisLeft().setAxisMaximum(maxValue.toFloat() + 1)
                }
                chart.getAxisLeft().setLabelCount(maxValue.toInt())
            }else{
                // From a maximum of 5 upward, the axis uses exactly 5 evenly spaced labels.
                chart.getAxisLeft().setLabelCount(5,true)
            }
            chart.getAxisLeft().setTextColor(Color.parseColor("#666666"))
            chart.getAxisLeft().setTextSize(12f)
            chart.getAxisLeft().setValueFormatter(ValueUnitFormatter())

            // The marker shows a tapped point with the given unit. Linking it to the chart keeps
            // it inside the chart's bounds.
            val mv = UnitMarkerView(context, LayoutIds.chartMarker, unit, false)

            mv.setChartView(chart) // For bounds control

            chart.setMarker(mv) // Set the marker to the chart

        }

    }

    /**
     * Clears any earlier child view first, so repeated calls replace the chart instead of stacking
     * new ones. chartView is set before renderChart because renderChart skips a null chart.
     */
    fun setChartData(chartBeans: List<ChartBean>, unit: String){
        removeAllViews()
        val view  = LayoutInflater.from(context).inflate(LayoutIds.trendWidget,null,false)
        chartView = view.findViewById(ViewIds.lineChart)
        addView(view)
        renderChart(chartBeans,unit)
    }

}
