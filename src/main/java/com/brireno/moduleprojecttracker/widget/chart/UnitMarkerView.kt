/*
 * Shows one value for a highlighted chart point in the layout's tvContent text view, centered
 * above the point. Candle entries show their high value. Other entries are scaled into 亿, 万 or 千
 * when the unit is 元, and otherwise get the unit appended.
 */
package com.brireno.moduleprojecttracker.widget.chart

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.brireno.moduleprojecttracker.R
import app.util.NumberFormatter
import kotlin.math.abs

/**
 *    描述    : 自定义标记
 */
@SuppressLint("ViewConstructor")
class UnitMarkerView(context: Context, layoutId:Int, private val unit: String,private val  floatFormat: Boolean) : MarkerView(context,
    layoutId){
    private val contentView: TextView = findViewById(R.id.tvContent)
    override fun getOffset(): MPPointF {
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }

    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry, highlight: Highlight) {

        if (e is CandleEntry) {
            contentView.text = Utils.formatNumber(e.high, 0, true)
        } else {
            // For 元, the thresholds compare the absolute value, so negative values scale like
            // positive ones and keep their sign. For example, -25000 gives formatNumber(-2.5) plus
            // 万, and 500 falls through to formatNumber(0.5) plus 千.
            contentView.text = if (unit == "元") {
                val value = abs(e.y)
                when {
                    value >= 100000000 -> "${NumberFormatter.formatNumber(e.y/100000000)}亿"
                    value >= 10000 -> "${NumberFormatter.formatNumber(e.y/10000)}万"
                    else -> "${NumberFormatter.formatNumber(e.y/1000)}千"
                }
            }else {
                // Without floatFormat, the value is truncated toward zero, so 3.9 shows as 3
                // followed by the unit.
                if (floatFormat) "${NumberFormatter.formatNumber(e.y)}${unit}" else "${ e.y.toInt()}${unit}"
            }
            super.refreshContent(e, highlight)
        }
    }

}
