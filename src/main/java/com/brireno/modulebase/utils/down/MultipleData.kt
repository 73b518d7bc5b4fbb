/*
 * One batch entry: source URL, target directory path and file name.
 */
package com.brireno.modulebase.utils.down

data class MultipleData(
    val url: String,
    val path: String,
    val fileName: String
)
