/*
 * Holds a summary item's color, name and integer type.
 */
package com.brireno.moduleprojecttracker.widget.chart.data

data class ChartSummaryBean (
    var color: Int,
    var name: String,
    var type: Int
)
