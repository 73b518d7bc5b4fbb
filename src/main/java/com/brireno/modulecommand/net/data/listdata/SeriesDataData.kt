/*
 * Groups five immutable strings; backticks allow a property named val.
 */
package com.brireno.modulecommand.net.data.listdata

data class SeriesDataData(
    val indexId: String,
    val ltVal: String,
    val stVal: String,
    val title: String,
    val `val`: String
)
