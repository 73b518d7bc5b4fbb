/*
 * Holds a progress reading: value against totalValue, with descriptions and unit.
 */
package com.brireno.moduleprojecttracker.widget.chart.data

data class ProgressChartData (
    var value: Float,
    var totalValue: Float,
    var valueDesc: String,
    var desc: String,
    var unit: String
)
