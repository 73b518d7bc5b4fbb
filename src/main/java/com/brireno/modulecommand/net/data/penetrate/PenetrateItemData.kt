/*
 * Immutable row with a code, a value and its own string list.
 */
package com.brireno.modulecommand.net.data.penetrate

data class PenetrateItemData(
    val code: String,
    val `val`: String,
    val data: List<String>
)
