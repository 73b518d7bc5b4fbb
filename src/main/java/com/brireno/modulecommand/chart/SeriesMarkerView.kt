/*
 * Builds a multi-row chart marker for the highlighted x position. Each refresh clears the layout,
 * sets and re-adds the title, then appends one MarkerWidget row per series value, with the colour
 * and unit taken at the same index. getOffset places the marker centred above the touched point.
 */
package com.brireno.modulecommand.chart

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import app.resources.ids.ViewIds
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.brireno.modulecommand.net.data.listdata.SeriesListData
import com.brireno.modulecommand.widget.MarkerWidget

@SuppressLint("ViewConstructor")
class SeriesMarkerView constructor(context: Context?, layoutResource: Int,
                             val list: List<SeriesListData>, val unitList: List<String>, private val colors: List<Int>,
                             private val area: Boolean
) :
    MarkerView(context, layoutResource) {

    private val titleView: TextView = findViewById(ViewIds.mixture_title)
    private val markerLayout:LinearLayout = findViewById(ViewIds.marker_ll)

    override fun getOffset(): MPPointF {
        return MPPointF((-(width / 2)).toFloat(), (-height).toFloat())
    }

    override fun refreshContent(entry: Entry?, highlight: Highlight?) {
        // This also detaches titleView, so it is added back first and the title stays as the top
        // row.
        markerLayout.removeAllViews()
        // x is truncated to an index into list, so each highlightable x must have a matching
        // entry.
        list[entry!!.x.toInt()].let { seriesListData ->
            titleView.text = seriesListData.title
            markerLayout.addView(titleView)
            seriesListData.data.forEachIndexed { index, s ->
                val markerWidget = MarkerWidget(context)
                markerWidget.setIsArea(area)
                // colors and unitList are read by series position, so each needs at least as many
                // entries as data.
                markerWidget.bind(colors[index],s.title,s.`val`,unitList[index])
                markerLayout.addView(markerWidget)
            }
        }

        super.refreshContent(entry, highlight)

    }

}
