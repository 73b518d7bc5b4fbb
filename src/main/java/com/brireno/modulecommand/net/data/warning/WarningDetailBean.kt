/*
 * Holds one warning task's full detail as an immutable data class, with people, progress entries
 * and files nested as lists of other beans.
 */
package com.brireno.modulecommand.net.data.warning

/**
 * Both dates and all four lists are nullable, so readers must handle null.
 */
data class WarningDetailBean(
    val taskId: String,
    val name: String,
    val content: String,
    val creator: String,
    val creatorId: String,
    val level: Int,
    val status: Int,
    val source: String,
    val ifClose: Boolean,
    val cityName: String,
    val cityCode: String,
    val projectName: String,
    val projectCode: String,
    val createDate: String?,
    val closeDate: String?,
    val stageName: String,
    val stageCode: String,
    val participate: List<UserInfo>?,
    val responsibility: List<UserInfo>?,
    val taskProgress: List<WarningProgressBean>?,
    val taskFile: List<FileBean>?
)
