/*
 * Builds the marker text for the highlighted chart entry. Candle entries show their high value
 * with no decimals and with thousands separators. Any other entry shows the title chosen by its x
 * position, then its y value and the unit. getOffset places the marker centred above the point.
 */
package com.brireno.modulecommand.chart

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import app.resources.ids.ViewIds
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils

class LineMarkerView constructor(context: Context?, layoutResource: Int,val titles: List<String>, val unit:String, private var floatValues:Boolean) :
    MarkerView(context, layoutResource) {

    private var contentView: TextView? = findViewById(ViewIds.tvContent)

    override fun getOffset(): MPPointF {
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }
    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry, highlight: Highlight) {
        if (e is CandleEntry) {
            contentView?.text =
                Utils.formatNumber(e.high, 0, true)
        } else {
            // x is truncated to an index into titles, so it must lie inside that list. floatValues
            // chooses between the raw float and its truncated Int, so 3.7 shows as 3.
            contentView?.text = titles[e.x.toInt()] + ":\r " + (if (floatValues) e.y else e.y.toInt()) + unit
        }
        super.refreshContent(e, highlight)
    }

    fun setFloat(isFloat:Boolean){
        floatValues = isFloat
    }

}
