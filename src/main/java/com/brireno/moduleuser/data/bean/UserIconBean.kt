/*
 * Pairs a fixed title and URL with a check flag starting false.
 */
package com.brireno.moduleuser.data.bean

data class UserIconBean(
    val title: String,
    val url: String,
    var isCheck: Boolean = false
)
