/*
 * Describes one pie slice: its color, description, value and unit.
 */
package com.brireno.moduleprojecttracker.widget.chart.data

data class PieChartData (
    var color: Int,
    var desc: String,
    var value: Float,
    var unit: String
)
