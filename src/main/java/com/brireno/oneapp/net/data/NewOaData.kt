/*
 * Read-only task record; every field, including id and status, is a string.
 */
package com.brireno.oneapp.net.data

data class NewOaData(
    val id: String,
    val taskName: String,
    val createTime: String,
    val url: String,
    val message: String,
    val status: String
)
