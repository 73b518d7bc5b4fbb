/*
 * Mutable value holder grouping a line's label, color and fill drawable.
 */
package com.brireno.modulecommand.chart.data

data class LineChartData(
    var label: String,
    var lineColor: Int,
    var fillDrawable: Int
)
