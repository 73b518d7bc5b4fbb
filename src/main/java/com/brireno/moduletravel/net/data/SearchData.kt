/*
 * Data class, so instances compare and hash by all six string fields.
 */
package com.brireno.moduletravel.net.data

data class SearchData (
    val id: String,
    val resourceName: String,
    val type: String,
    val description: String,
    val trade: String,
    val property: String)
