/*
 * Inflates a card with a title, a "more" link, a pie chart and a detail list, and fills the chart
 * and details in setData. Callers set showDetail and animated before calling setData, because
 * setData reads them then. The click handler reads url, url2, orgId, summaryType and type when the
 * link is tapped, so later changes to these still take effect.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.bigdata.DrillScope
import app.format.NumberFormats
import com.brireno.modulecommand.R
import com.brireno.modulecommand.chart.PieChart
import com.brireno.modulecommand.chart.data.PieChartData
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import com.brireno.modulecommand.ui.resource.view.ResourceView

/**
 * 饼图卡片：标题、饼图，以及可选的各项明细；设置了链接和监听时，点击“更多”下钻。
 */
class PieChartWidget(context: Context) : LinearLayout(context) {

    private val titleView: TextView
    private val moreView: TextView
    private val pieChart: PieChart
    private val detailLayout: LinearLayout

    private var url = ""
    private var url2 = ""
    private var summaryType = ""
    private var showDetail = true

    var title: String = ""
        set(value) {
            field = value
            titleView.text = value
        }
    /**
     * Defaults to the city scope of DrillScope and is sent with the drill-down bundle.
     */
    var type: Int = DrillScope.CITY.value
    var animated = false
    var orgId: String = ""

    init {
        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes
        // the only child of this LinearLayout.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_pie_chart, this, false)
        titleView = view.findViewById(R.id.title)
        moreView = view.findViewById(R.id.more)
        pieChart = view.findViewById(R.id.pie_chart)
        detailLayout = view.findViewById(R.id.detail_ll)
        addView(view)
    }

    fun setUrls(url: String, url2: String) {
        this.url = url
        this.url2 = url2
    }

    fun setSummaryType(summaryType: String) {
        this.summaryType = summaryType
    }

    fun setShowDetail(showDetail: Boolean) {
        this.showDetail = showDetail
    }

    /**
     * One slice per item, coloured in order. Money values are shown in 亿/万 with their unit.
     */
    fun setData(
        list: List<IndexOtherData>?,
        colors: List<String>,
        isMoney: Boolean,
        formatValue: Boolean,
        listener: ResourceView.ActivityListener?,
        clickable: Boolean
    ) {
        val slices = mutableListOf<PieChartData>()
        var total = 0f
        // Old rows are removed first, so calling setData again replaces the details instead of
        // appending to them.
        detailLayout.removeAllViews()
        list.orEmpty().forEachIndexed { index, item ->
            val color = Color.parseColor(colors[index % colors.size])
            // Money values are converted by NumberFormats.convertAmount and get its unit label;
            // other values are parsed to a float and keep the item's own unit.
            val value = if (isMoney) NumberFormats.convertAmount(true, false, item.`val`)
            else NumberFormats.toFloatOrZero(item.`val`)
            val unit = if (isMoney) NumberFormats.getUnitLabel(true) else item.indexUnit
            slices.add(PieChartData(color, item.title, value, unit))
            // The total adds the same converted values, so each slice's share matches the number
            // shown for it.
            total += value
            if (showDetail) {
                detailLayout.addView(createDetailRow(color, item.title, value, unit))
            }
        }
        pieChart.setFormatValue(formatValue)
        pieChart.setData(slices, total)
        // The chart fades in from fully transparent over 300 ms.
        if (animated) {
            pieChart.alpha = 0f
            pieChart.animate().alpha(1f).setDuration(300L).start()
        }

        // The link shows only when the caller allows clicks, passes a listener and has set a
        // non-empty url; otherwise it is hidden, and any click handler from an earlier call can no
        // longer be reached.
        if (clickable && listener != null && url.isNotEmpty()) {
            moreView.visibility = View.VISIBLE
            moreView.setOnClickListener {
                // The bundle keys url, url2, orgId, summaryType and type are what the listener
                // receives.
                val bundle = Bundle()
                bundle.putString("url", url)
                bundle.putString("url2", url2)
                bundle.putString("orgId", orgId)
                bundle.putString("summaryType", summaryType)
                bundle.putInt("type", type)
                listener.onDataReceived(bundle)
            }
        } else {
            moreView.visibility = View.GONE
        }
    }

    /**
     * One detail row: an 8 dp square in the slice colour, the name filling the free width, and the
     * value with its unit at the right end.
     */
    private fun createDetailRow(color: Int, name: String, value: Float, unit: String): View {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val dot = View(context)
        val size = (8 * resources.displayMetrics.density).toInt()
        dot.layoutParams = LayoutParams(size, size)
        dot.setBackgroundColor(color)
        row.addView(dot)
        val nameView = TextView(context)
        // Width 0 with weight 1 gives the name the leftover space, which pushes the value to the
        // right edge.
        nameView.layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = size }
        nameView.text = name
        nameView.textSize = 13f
        nameView.setTextColor(Color.parseColor("#666666"))
        row.addView(nameView)
        val valueView = TextView(context)
        // The float's string form goes through NumberFormats.formatTwoDecimals, and the unit
        // follows it with no space.
        valueView.text = "${NumberFormats.formatTwoDecimals(value.toString())}$unit"
        valueView.textSize = 13f
        valueView.setTextColor(Color.parseColor("#1D1D1D"))
        row.addView(valueView)
        // Half the dot size of padding above and below spaces the rows apart.
        row.setPadding(0, size / 2, 0, size / 2)
        return row
    }
}
