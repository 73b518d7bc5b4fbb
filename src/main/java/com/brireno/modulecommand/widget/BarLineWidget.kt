/*
 * Builds a combined bar and line chart from a MixtureEntryData2, with optional legend rows, unit
 * labels and a "more" link that hands a Bundle to a listener. The setters only store settings in
 * fields. bindData reads those fields to build the data sets, set up the x axis and both y axes,
 * and attach a marker, so every setter that shapes the chart must run before bindData. setUnitList
 * must be called before bindData, and setOrgId before the more link is clicked, because both
 * fields are lateinit. The y-axis formatters read the unit fields each time labels are drawn.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ColorIds
import app.LayoutIds
import app.ViewIds
import app.bigdata.DrillScope
import app.format.NumberFormats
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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.model.GradientColor
import com.brireno.modulecommand.chart.SeriesMarkerView
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.net.data.MixtureEntryData2
import com.brireno.modulecommand.ui.resource.view.ResourceView
import java.util.ArrayList

class BarLineWidget(context: Context) : LinearLayout(context) {


    private val titleView: TextView
    private val chart: CombinedChart
    private val rightUnitView: TextView
    private val leftUnitView: TextView
    private val descriptionContainer: LinearLayout
    private val moreView: TextView

    /**
     * Chooses which series uses the right y axis: "bar" moves the bar set there, "line" moves the
     * line set, and any other value leaves both on the left axis.
     */
    private var axisType = ""
    private var rightUnit = ""
    private var leftUnit = ""
    private lateinit var orgId:String
    private var leftAxisEnabled = true
    private var rightAxisEnabled = true
    /**
     * When true, bars take their gradients from barColors and the y axes are not pinned to zero.
     * When false, bars share the start/end gradient below and both axes start at 0.
     */
    private var gradientEnabled = false
    private var barColorStart = Color.parseColor("#6BCF8D")
    private var barColorEnd = Color.parseColor("#4DAB6D")
    /**
     * Handed to the marker view in bindData, so setUnitList must run before bindData.
     */
    private lateinit var list:List<String>
    private var lineColor =  ContextCompat.getColor(context, ColorIds.chart_line)
    /**
     * Filled by setBarColor and read only when gradientEnabled is true. setBarColor appends, so
     * repeated calls add to the list rather than replace it.
     */
    private val barColors = ArrayList<GradientColor>()
    private var isArea = true

    init {
        // Inflated with attachToRoot false and then added explicitly, so the root's layout params
        // are resolved against this LinearLayout.
        val view = LayoutInflater.from(context).inflate(LayoutIds.widget_bar_line, this, false)
        titleView = view.findViewById(ViewIds.title)
        chart = view.findViewById(ViewIds.cost_combinedChart)
        rightUnitView = view.findViewById(ViewIds.sell_rate_per_cent)
        leftUnitView = view.findViewById(ViewIds.unit)
        descriptionContainer = view.findViewById(ViewIds.description)
        moreView = view.findViewById(ViewIds.more)
        addView(view)
    }

    /**
     * Wraps the entries in a single bar data set. A bar width of 0.35 x units leaves gaps between
     * bars placed at consecutive whole x values.
     */
    private fun createBarData(entries: List<BarEntry>): BarData {
        val barDataSet = BarDataSet(entries, "barchart").apply {
            if(axisType=="bar"){
                axisDependency = YAxis.AxisDependency.RIGHT
            }
            setDrawIcons(false)
            if (gradientEnabled) {
                gradientColors = barColors
            } else {
                setGradientColor(barColorStart, barColorEnd)
            }
        }
        return BarData(ArrayList<BarDataSet>().apply { add(barDataSet) }).apply {
            barWidth = 0.35f
        }
    }

    /**
     * Builds one line data set with a solid line, filled circles in lineColor, and only a vertical
     * highlight line at the touched x.
     */
    private fun createLineData(entries: List<Entry>): LineData {
        val lineDataSet = LineDataSet(entries, "DataSet 1").apply {
            if(axisType=="line"){
                axisDependency = YAxis.AxisDependency.RIGHT
            }
            setDrawIcons(false)
            lineWidth = 2f
            circleRadius = 6f
            color = lineColor
            setCircleColor(lineColor)
            setDrawCircleHole(false)
            setFormLineWidth(1f)
            formSize = 15f
            valueTextSize = 9f
            highLightColor = ContextCompat.getColor(context, ColorIds.chart_highlight)
            setDrawHorizontalHighlightIndicator(false)
            setDrawVerticalHighlightIndicator(true)
            disableDashedHighlightLine()
            disableDashedLine()
        }

        return LineData(ArrayList<ILineDataSet>().apply { add(lineDataSet) })
    }

     /**
      * Steps over odd indices so that each row pairs describes[i] with describes[i+1], along with
      * their colors. When the count is odd, the last item gets a single-item row: five describes
      * give rows (0,1), (2,3) and (4). colors needs at least as many entries as describes.
      */
     private fun setDescribe(describeData: DescribeData){
         for (i in 0 until describeData.describes.size){
             if(i%2!=0)
                 continue
             val view = DescriptionWidget(context).apply {
                 if(i==describeData.describes.size-1)
                     bind(1,describeData.colors[i],0,describeData.describes[i],"")
                 else
                     bind(2,describeData.colors[i],describeData.colors[i+1],describeData.describes[i],describeData.describes[i+1])
             }
             descriptionContainer.addView(view)
        }
    }



    fun setLineColor(lineColor: Int) {
        this.lineColor = lineColor
    }

    fun setAxisType(right: String) {
        this.axisType = right
    }

    fun setUnitList(units:List<String>){
        this.list = units
    }

    /**
     * Bars are always set, and the line is set only when lines is non-null.
     */
    fun bindData(it: MixtureEntryData2, isMultiColor:Boolean) {
        if(isMultiColor)
            setDescribe(it.describeData)
        val combinedData = CombinedData().apply {
            setData(createBarData(it.bars))
            it.lines?.let { lines ->
                setData(createLineData(lines))
            }
        }
        chart.data = combinedData

        chart.xAxis.apply {
            position = XAxis.XAxisPosition.BOTTOM
            setDrawGridLines(false)
            textSize = 14f
            // Granularity 1 keeps labels on whole x values, which TruncatedNameFormatter uses as
            // indices into describeData.names.
            granularity = 1f
            // Quarter-unit padding at both ends keeps the edge bars from being clipped: with six
            // bars at x 0 to 5, the axis runs from -0.25 to 5.25.
            axisMaximum = combinedData.xMax + 0.25f
            axisMinimum = -0.25f
            labelCount = 10
            valueFormatter= TruncatedNameFormatter(it,chart.xAxis)
        }

        chart.axisLeft.apply {
            setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
            labelCount = 5
            zeroLineWidth = 0f
            isEnabled = leftAxisEnabled
            setDrawGridLines(false)
            setDrawZeroLine(false)
            setDrawAxisLine(false)
            textColor = ContextCompat.getColor(context,ColorIds.axis_text)

            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return when {
                        // For these two units, the value is truncated to an integer before
                        // dividing. Values of 10000 and up are divided by 10000 and get W (25000
                        // gives formatTwoDecimals of "2.5" then W). Values from 1000 up are
                        // divided by 1000 and get K. Smaller values print as the integer. Any
                        // other unit goes through formatThousands.
                        leftUnit == "万元" || leftUnit == "亿元" -> {
                            if (value >= 10000) {
                                "${NumberFormats.instance.formatTwoDecimals((value.toInt()/10000f).toString())}W"
                            } else if(value>=1000) {
                                "${NumberFormats.instance.formatTwoDecimals((value.toInt()/1000f).toString())}K"
                            }else{
                                value.toInt().toString()
                            }
                        }


                        else -> NumberFormats.instance.formatThousands(value)
                    }
                }
            }
        }

        chart.axisRight.apply {
            setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)

            labelCount = 5
            zeroLineWidth = 0f
            isEnabled = rightAxisEnabled
            setDrawGridLines(false)
            setDrawZeroLine(false)
            setDrawAxisLine(false)

            textColor = ContextCompat.getColor(context,ColorIds.axis_text)

            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    return when {
                        // The same W/K scaling applies here for these units. Any other unit
                        // truncates the value and appends the unit, so 42.8 with "%" shows "42%".
                        rightUnit == "万元" ||rightUnit == "亿元"-> {
                            if (value >= 10000) {
                                "${NumberFormats.instance.formatTwoDecimals((value.toInt()/10000f).toString())}W"
                            } else if(value>=1000) {
                                "${NumberFormats.instance.formatTwoDecimals((value.toInt()/1000f).toString())}K"
                            }else
                                value.toInt().toString()
                        }
                        else -> {
                            value.toInt().toString()+rightUnit
                        }
                    }
                }
            }
        }
        // Without gradient, both axes are pinned at 0. With gradient, the minimum is no longer
        // fixed at zero.
        if (!gradientEnabled) {
            chart.axisRight.axisMinimum = 0f
            chart.axisLeft.axisMinimum = 0f
        } else {
            chart.axisLeft.setStartAtZero(false)
            chart.axisRight.setStartAtZero(false)
        }

        chart.apply {
            setTouchEnabled(true)
            setScaleEnabled(false)
            setBackgroundColor(Color.WHITE)
            setDrawBarShadow(false)
            setDrawGridBackground(false)
            legend.isEnabled = false
            description.isEnabled = false
            // A max visible value count of 0 keeps value text from being drawn beside bars and
            // points.
            setMaxVisibleValueCount(0)

            setExtraOffsets(0f, 0f, 0f, 10f)
            // The marker receives the entry's list, the unit list from setUnitList, and the
            // describe colors. chartView links the marker back to this chart.
            val mv = SeriesMarkerView(context, LayoutIds.content_series_month, it.list,list,
                it.describeData.colors,isArea)
            mv.chartView = this
            marker = mv
        }
    }


    fun enableGradient() {
        gradientEnabled = true
    }

    fun setBarGradient(startColor: Int, endColor: Int) {
        barColorStart = startColor
        barColorEnd = endColor
    }

    /**
     * The more view is shown and wired only when listener is non-null. A click sends url2 as "url"
     * when isDrill is true and url otherwise, plus orgId and url2. A type of -1 picks a default:
     * DrillScope.NO when drilling, otherwise DrillScope.CITY. Any other type is passed through
     * unchanged.
     */
    fun setMoreAction(listener: ResourceView.ActivityListener?, url: String, url2:String,  isDrill:Boolean,type:Int =-1) {
        listener?.let {
            moreView.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    val bundle = Bundle().apply {
                        putString("url", if(isDrill) url2 else url)
                        putString("orgId",orgId)
                        putInt("type",if(type==-1) if(isDrill) DrillScope.NO.value else DrillScope.CITY.value else type)
                        putString("url2", url2)
                    }
                    listener?.onDataReceived(bundle)
                }
            }
        }
    }

    fun setOrgId(orgId: String){
        this.orgId = orgId
    }

    /**
     * A unit is stored only when its side is enabled, so a disabled side keeps its earlier unit
     * for the axis formatter while its label is hidden.
     */
    @SuppressLint("SetTextI18n")
    fun setUnits(leftEnabled: Boolean, rightEnabled: Boolean, leftStr: String, rightStr: String) {
        if (leftEnabled) {
            this.leftUnit = leftStr
            leftUnitView.visibility = View.VISIBLE
            leftUnitView.text = "单位：${leftStr}"
        } else {
            leftUnitView.visibility = View.GONE
        }

        if (rightEnabled) {
            this.rightUnit = rightStr
            rightUnitView.visibility = View.VISIBLE
            rightUnitView.text = "单位：${rightStr}"
        } else {
            rightUnitView.visibility = View.GONE
        }
    }

    fun setAxisEnabled(left: Boolean, right: Boolean) {
        leftAxisEnabled = left
        rightAxisEnabled = right
    }

    fun setTitle(titleStr: String){
        titleView.apply {
            visibility = View.VISIBLE
            text = titleStr
        }
    }

    fun setBarColor(colors:List<GradientColor>){
        barColors.addAll(colors)
    }

    fun setIsArea(isArea:Boolean){
        this.isArea = isArea
    }

    fun setConvert(convert: Boolean){}

    fun setMax(max: Float){}

    fun setSummaryType(summaryType: String){}

    fun setType(type: String){}
}
