/*
 * Holds one approval record as an immutable value: its ids, form and flow type, creator,
 * timestamps, status, source system and links.
 */
package com.brireno.moduleuser.data.bean.oa

/**
 * Only finishTime, needAuthCode and clientId default to null; every other field, nullable or not,
 * must be passed when constructing.
 */
data class OaSelfBean (
    val approvalUsername:String,
    val createTime:Long,
    val creator:String,
    val fdId:String,
    val fdLevel:String,
    val finishTime:String?=null,
    val flowType:String,
    val formId:String,
    val ifAppApprove : Boolean?,

    //撤回
    val ifRevoke: Boolean?,
    val mobileUrl:String?,
    val processTime:String?,
    val updateDate:String?,
    val status:String?,
    val statusText:String?,
    val systemSource:String?,
    val title:String?,
    val url:String?,

    val needAuthCode: Boolean?=null,
    val clientId: String?=null,
)
