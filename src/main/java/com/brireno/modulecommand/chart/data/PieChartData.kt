/*
 * Groups a color, description and unit with one float value for pie charts.
 */
package com.brireno.modulecommand.chart.data

data class PieChartData(
    var color: Int,
    var desc: String,
    var value: Float,
    var unit: String
)
