/*
 * Mutable title, string value and unit, held in ProgressChartData's left and right lists.
 */
package com.brireno.modulecommand.net.data.progresschart

data class ProgressLayoutData(
    var title: String,
    var `val`: String,
    var unit: String
)
