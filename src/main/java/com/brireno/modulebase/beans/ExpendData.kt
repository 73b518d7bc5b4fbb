/*
 * Immutable holder for a coded, named entry with optional image data.
 */
package com.brireno.modulebase.beans

data class ExpendData(
    val code: String, val name: String, val image: Int?, val imageNet: String?,
    val indexUrl: String? = null,
    val data: Any?
)
