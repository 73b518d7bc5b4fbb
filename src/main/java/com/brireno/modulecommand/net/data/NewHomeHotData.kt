/*
 * Holds a titled table of column names and rows that map string keys to string values.
 */
package com.brireno.modulecommand.net.data

/**
 * Among the display fields only subTitle is non-null, and the last four identifiers are mutable.
 */
class NewHomeHotData(
    val unit: String?,
    val title: String?,
    val subTitle: String,
    val execTime: String?,
    val columns: List<String>?,
    val rows: List<Map<String, String>>?,
    var orgId: String,
    var userId: String,
    var resourceCode: String,
    var keyId: Int
)
