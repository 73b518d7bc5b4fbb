/*
 * Immutable data class of app version details; only status and id are non-null.
 */
package com.brireno.moduleuser.data.bean

data class AppVersionData(
    val status: Int,
    val newVersion:String?,
    val id:String,
    val url:String?,
    val newBuild:String?,//最新版本编号
    val updateDate:String?,

    val instructions:String?//更新内容
) {
}
