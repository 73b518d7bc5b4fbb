/*
 * Builds a tooltip for a highlighted chart point that lists one "title:valueunit" row per
 * MarkerData series at the point's x index, with an optional heading taken from titles. The rows
 * are inflated into the llMarker container on each refresh, and super.refreshContent runs last so
 * the view is measured after its rows change.
 */
package com.brireno.moduleprojecttracker.widget.chart

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.brireno.moduleprojecttracker.R
import app.util.NumberFormatter
import com.brireno.moduleprojecttracker.widget.chart.data.MarkerData

/**
 *    描述    : 自定义标记
 */
class ChartMarkerView(context: Context?, var markerDatas: List<MarkerData>,var titles: List<String>? = null) : MarkerView(context,
    R.layout.layout_chart_maker){

    /**
     * Places the marker centered above the point: a 200x80 view gives an offset of (-100, -80).
     */
    override fun getOffset(): MPPointF {
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }

    @SuppressLint("SetTextI18n")
    override fun refreshContent(e: Entry, highlight: Highlight?) {
        // Old rows are cleared first; otherwise each highlight would append another set.
        findViewById<LinearLayout>(R.id.llMarker).removeAllViews()
        titles?.let {
            // x is truncated to an index; the title text is set only when that index is in range,
            // but the title view is shown whenever titles is non-null.
            if ((e.x.toInt()) < it.size) {
                findViewById<TextView>(R.id.titleTv).text = it[e.x.toInt()]
            }
            findViewById<TextView>(R.id.titleTv).visibility = View.VISIBLE
        }

        markerDatas.forEach {
            val itemView = LayoutInflater.from(context).inflate(R.layout.layout_chart_marker_item, findViewById(R.id.llMarker),false)
            val tvContent: TextView = itemView.findViewById(R.id.valueTv)
            // If reading entries[x] throws, valueTv keeps its layout text and the row is still
            // added.
            try {
                val yValue = it.entries[e.x.toInt()].y
                val displayValue =
                    if (it.isFloat) {
                        NumberFormatter.formatNumber(yValue.toDouble())
                    } else {
                        yValue.toInt()
                    }
                tvContent.text =
                    "${it.title}:${displayValue}${it.unit}"
            } catch (ex: Exception) {

            }
                findViewById<LinearLayout>(R.id.llMarker).addView(itemView)
            }
        super.refreshContent(e, highlight)
        }

    }
