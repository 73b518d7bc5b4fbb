/*
 * Holds one named chart item with its value and ratio.
 */
package com.brireno.moduleprojecttracker.widget.chart.data

data class ChartBean(
    var name: String ,
    var value: Double,
    var ratio: Double
)
