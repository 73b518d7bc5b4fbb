/*
 * Builds a chart card when the widget is constructed. populate inflates the chart layout, gives
 * the CupChart a six-color palette and a list of beans, and then adds one legend row per bean to
 * the remarks container. View lookups go through findCachedView, which keeps findViewById results
 * in a map created on first use.
 */
package com.brireno.moduleprojecttracker.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.tracker.base.LayoutIds
import app.tracker.base.ViewIds
import com.brireno.moduleprojecttracker.widget.chart.CupChart
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean

class CupWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context,attrs,defStyleAttr) {
    private var viewCache: HashMap<Int, View?>? = null

    private val colors = arrayListOf(
        Color.parseColor("#D7F4FB"),
        Color.parseColor("#87DEF4"),
        Color.parseColor("#37C8EC"),
        Color.parseColor("#5CA9ED"),
        Color.parseColor("#B1A4FF"),
        Color.parseColor("#877AD6")
    )

    /**
     * This block must stay below colors because Kotlin runs initializers in declaration order, and
     * populate reads the palette.
     */
    init {
        populate()
    }

    private fun populate(){
        removeAllViews()
        // Inflating with a null parent drops the root's layout_* attributes, so addView gives it
        // FrameLayout's default MATCH_PARENT width and height.
        LayoutInflater.from(context).inflate(LayoutIds.chartCup,null,false).let { addView(it) }

        val data = arrayListOf<ChartBean>()

        (findCachedView(ViewIds.chartCp) as CupChart).setColors(colors)


        (findCachedView(ViewIds.chartCp) as CupChart).setData(data)

        data.forEachIndexed { index, chartBean ->
            val view = LayoutInflater.from(context).inflate(LayoutIds.layoutCupRemark,null,false)
            val point = view.findViewById<View>(ViewIds.pointCup)
            val name = view.findViewById<TextView>(ViewIds.nameCup)
            val ratio = view.findViewById<TextView>(ViewIds.ratioCup)
            name.text = chartBean.name
            ratio.text = "${chartBean.ratio}%"
            // Colors wrap around, so index 6 takes colors[0], the same shade as index 0.
            point.setBackgroundColor(colors[index % colors.size])
            val remarks = findCachedView(ViewIds.remarks) as LinearLayout
            remarks.addView(view)
        }
    }



    /**
     * On a miss this calls findViewById and stores the result. A stored null still counts as a
     * miss, so an id that is not found is searched again on every call.
     */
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
