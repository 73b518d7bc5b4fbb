/*
 * Mutable holder of a named section's integer value and float rate.
 */
package com.brireno.modulecommand.chart.data

data class Section(
    var name: String,
    var value: Int,
    var rate: Float
)
