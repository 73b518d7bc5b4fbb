/*
 * Turns an x-axis position into the name of the ChartBean at that index.
 */
package com.brireno.moduleprojecttracker.widget

import com.github.mikephil.charting.formatter.ValueFormatter
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean

class XLabelFormatter(private val list: List<ChartBean>) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val index = value.toInt()
        // A fraction is cut first, so 1.7 reads index 1. Positions outside the list get an empty
        // label.
        return if(index in 0..list.size -1){
            list[index].name
        }else {
            ""
        }
    }

}
