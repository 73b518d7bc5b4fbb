/*
 * Mutable title, string value and integer index nested as ProgressChartData.data.
 */
package com.brireno.modulecommand.net.data.progresschart

data class ProgressData(
    var title: String,
    var `val`: String,
    var index: Int
)
