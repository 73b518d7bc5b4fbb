package com.brireno.moduleuser.data.bean

/**
 * The three instance IDs may be null; ifAppApprove defaults to true but also accepts null.
 */
data class NewOaDataHanle(
    val fdId: String,//文档ID
    val appname: String,//应用名称
    val link: String,//链接地址
    val processInstanceId: String?,//流程实例ID
    val formInstanceId: String?,//表单实例ID
    val taskId: String?,//任务ID
    val creator: String,//创建人
    val fdCreateTime4View: String,//创建时间
    val fdLevel: Int,//级别
    val isStar: Int,//是否星标
    val subject: String,//标题
    val finishTime4View: String,//完成时间
    var ifAppApprove: Boolean? = true
)
