package com.brireno.moduleuser.data.bean.oa

/**
 * This is a plain class, not a data class, so equality is by identity and there is no copy().
 * ifAppApprove is true unless set otherwise.
 */
class OaListData2(
    //任务编号
    val taskId: String,
    //任务名称
    val taskName: String,
    //任务持有人
    val approver: String,
    //流程名称
    val name: String,
    //流程ID
    val processInstanceId: String,
    //申请时间
    var startTime: String,
    //结束时间
    var endTime: String?,
    //流程编码
    val systemSn: String,
    //表单ID
    val formInstanceId: String,
    //申请人ID
    val startUserCode: String,
    //申请人
    val startUser: String,
    //流程分类
    val processInstanceCategory: String,
    //内容是否需要修改或回复标识
    val level: Int?,
    //移动端调用地址
    val link: String?,
    //应用名称
    val appname: String,
    //审批状态
    var currentTaskInfo: List<OaCurrentTaskInfoData>? = null,
    //是否有修改或回复
    var status: String? = null,
    //是否是App审批
    var ifAppApprove: Boolean? = true
)
