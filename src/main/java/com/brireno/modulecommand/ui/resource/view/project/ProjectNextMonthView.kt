/*
 * Renders a ProjectData item list as a line chart. Each call builds a fresh LineChartWidget and
 * puts it into the container in place of any earlier child. setData passes on the users, then
 * scans the items once to collect entries, labels, the y range and the unit, and hands all of them
 * to the widget.
 */
package com.brireno.modulecommand.ui.resource.view.project

import android.annotation.SuppressLint
import android.content.Context

import com.brireno.modulecommand.R
import app.format.NumberFormats

import com.github.mikephil.charting.data.Entry
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.LineChartWidget

import kotlinx.android.synthetic.main.view_resource_container.view.*

class ProjectNextMonthView(context: Context) : ResourceView(context) {


    override fun getLayoutID(): Int {
        return R.layout.view_resource_container

    }

    @SuppressLint("SetTextI18n")
    private fun setData(data: ProjectData) {
        val users = data.users
        if (!users.isNullOrEmpty()) {
            setResourceUsers(users)
        }
        // values stays null for an empty list, but the loop below still needs data.data to be
        // non-null, because the !! throws on null.
        val values = if (!data.data.isNullOrEmpty()) ArrayList<Entry>() else null
        val xValues = arrayListOf<String>()
        // Min and max both start from item 0 and widen during the scan; for example, values 4, 9
        // and 2 end with maxY 9 and minY 2.
        var maxY = NumberFormats.toFloatOrZero(NumberFormats.getValueAt(data.data, 0))
        var minY = NumberFormats.toFloatOrZero(NumberFormats.getValueAt(data.data, 0))

        /**
         * 是否需要扩大 X轴刻度
         */
        var enlarge = false
        var unit = ""
        data.data!!.forEachIndexed { index, indexOtherData ->
            if (maxY < NumberFormats.toFloatOrZero(indexOtherData.`val`)) {
                maxY = NumberFormats.toFloatOrZero(indexOtherData.`val`)
            }
            if (minY > NumberFormats.toFloatOrZero(indexOtherData.`val`)) {
                minY = NumberFormats.toFloatOrZero(indexOtherData.`val`)
            }
            values?.add(Entry(index.toFloat(), NumberFormats.toFloatOrZero(indexOtherData.`val`)))

            // If any title is longer than five characters, rotate is turned on for all the x
            // labels.
            if (indexOtherData.title.length > 5) {
                enlarge = true
            }
            xValues.add(indexOtherData.title)
            // The unit is overwritten on each pass, so the last item's indexUnit is the one used.
            unit = indexOtherData.indexUnit
        }


        val lineChartWidget = LineChartWidget(context)
        lineChartWidget.setTitleAndUnit(data.title, unit)
        lineChartWidget.setChartData(
            values = values, unit = unit,
            times = xValues, topValue = maxY, bottomValue = minY, rotate = enlarge
        )
        view_container_parent.removeAllViews()
        view_container_parent.addView(lineChartWidget)
    }


}
