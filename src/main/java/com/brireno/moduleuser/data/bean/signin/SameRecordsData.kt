package com.brireno.moduleuser.data.bean.signin

/**
 * 当日签到记录 (getSameRecords, and the body of signIn/v2).
 */
data class SameRecordsData(
    val signTime: String?,
    val title: String?,
    val ifOutSide: Boolean?,
    val remark: String?,
    val processStatus: String?
)
