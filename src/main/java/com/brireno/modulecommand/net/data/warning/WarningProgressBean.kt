/*
 * Holds one progress entry of a warning task; only its file list is mutable.
 */
package com.brireno.modulecommand.net.data.warning

data class WarningProgressBean(
    val followId: String,
    val reply: String?,
    val type: Int,
    val createDate: String,
    val userInfo: UserInfo?,
    val file: MutableList<FileBean>?
)
