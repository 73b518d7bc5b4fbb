/*
 * Immutable series holder with entries and dim and val strings; only the title may be null.
 */
package com.brireno.modulecommand.net.data.projectdata

import com.brireno.modulecommand.net.data.completion.IndexOtherData

data class ProjectSeriesData(
    val data: List<IndexOtherData>,
    val dim: String,
    val `val`: String,
    val title: String?
)
