/*
 * Describes one colored line as a list of chart Entry points.
 */
package com.brireno.modulecommand.net.data

import com.github.mikephil.charting.data.Entry

/**
 * Shares its simple name with the chart library's LineData, so importing both needs an alias.
 */
data class LineData(
    val color: Int,
    val lines: List<Entry>
)
