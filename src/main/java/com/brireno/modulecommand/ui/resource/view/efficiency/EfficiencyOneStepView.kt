/*
 * Turns a list of titled percentage values into one line chart. Users are forwarded when present.
 * In a single pass each item becomes a point at its index and the value range and label length are
 * worked out, then a LineChartWidget is added to the referee container.
 */
package com.brireno.modulecommand.ui.resource.view.efficiency

import android.content.Context
import android.widget.LinearLayout
import com.github.mikephil.charting.data.Entry
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.listdata.ListData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import app.format.NumberFormats
import com.brireno.modulecommand.widget.LineChartWidget

class EfficiencyOneStepView(context: Context) : ResourceView(context) {

    override fun getLayoutID(): Int {
        return R.layout.fragment_resource_basic
    }

    private fun setData(data: ListData) {
        val users = data.users
        if (users != null && users.isNotEmpty()) {
            setResourceUsers(users)
        }
        // A missing or empty series list leaves the view without a chart, though users have
        // already been forwarded.
        if (data.series == null || data.series.isEmpty()) {
            return
        }
        val entries = mutableListOf<Entry>()
        val names = mutableListOf<String>()
        // Both bounds start at the first value, so values 10, 30 and 20 give max 30 and min 10.
        var max = NumberFormats.toPercentValue(data.series[0].`val`)
        var min = max
        var isLong = false
        for ((index, entity) in data.series.withIndex()) {
            val y = NumberFormats.toPercentValue(entity.`val`)
            if (max < y) {
                max = y
            }
            if (min > y) {
                min = y
            }
            entries.add(Entry(index.toFloat(), y))
            // A single title over five characters is enough to mark the labels as long for the
            // widget.
            if (entity.title.length > 5) {
                isLong = true
            }
            names.add(entity.title)
        }
        val widget = LineChartWidget(context)
        widget.setFormatValue(true)
        widget.setTitleAndUnit(data.title, "%")
        widget.setChartData(entries, "%", names, max, min, isLong)
        findViewById<LinearLayout>(R.id.referee).addView(widget)

    }

}
