/*
 * Bundles line and bar series with names, list rows and description strings for one mixed chart.
 */
package com.brireno.modulecommand.net.data

import com.brireno.modulecommand.net.data.listdata.SeriesListData

/**
 * Only lines may be null; BarData is not imported, so it resolves to this package's own type.
 */
data class MixtureEntryData(
    val lines: List<LineData>?,
    val bars: List<BarData>,
    val names: List<String>,
    val list:List<SeriesListData>,
    val describe:List<String>
)
