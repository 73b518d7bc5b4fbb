/*
 * Groups color, title, unit and chart entries; isFloat defaults true, isArea false.
 */
package com.brireno.modulecommand.chart.data

import com.github.mikephil.charting.data.Entry

data class MarkerData(
    var color: Int,
    var title: String,
    var unit: String,
    var entries: List<Entry>,
    var isFloat: Boolean = true,
    var isArea: Boolean = false
)
