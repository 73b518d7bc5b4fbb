/*
 * Holds one immutable record whose optional fields may be null, apart from one approval flag that
 * can be changed after construction.
 */
package com.brireno.moduleuser.data.bean.oa

/**
 * Data class, so equality, hashCode and copy() cover all seventeen properties; only the last four
 * have defaults and may be omitted.
 */
data class OaBeanV2(
    val alarmLevel: String,
    val createDate: String,
    val creator: String,
    val creatorRealName: String,
    val id: String,
    val link: String?,
    val mobileLink: String?,
    val processTime: String,
    val title: String,
    val updateDate: String,
    val status: String?,
    val approvalUsername: String?,
    val statusText: String?,
    var ifAppApprove: Boolean? = true,
    val handleType: String? = null,
    val needAuthCode: Boolean? = null,
    val clientId: String? = null
)
