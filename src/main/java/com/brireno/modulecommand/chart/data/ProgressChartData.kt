/*
 * Groups a float value and total value with two descriptions and a unit.
 */
package com.brireno.modulecommand.chart.data

data class ProgressChartData(
    var value: Float,
    var totalValue: Float,
    var valueDesc: String,
    var desc: String,
    var unit: String
)
