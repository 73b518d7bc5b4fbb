/*
 * Mutable chart holder whose left and right lists may be null.
 */
package com.brireno.modulecommand.net.data.progresschart

data class ProgressChartData(
    var title: String,
    var image: Int,
    var left: List<ProgressLayoutData>?,
    var right: List<ProgressLayoutData>?,
    var data: ProgressData
)
