/*
 * Holds a title, dim and val string alongside immutable IndexOtherData entries.
 */
package com.brireno.modulecommand.net.data.listdata

import com.brireno.modulecommand.net.data.completion.IndexOtherData

data class SeriesListData(
    val data: List<IndexOtherData>,
    val dim: String,
    val title: String,
    val `val`: String
)
