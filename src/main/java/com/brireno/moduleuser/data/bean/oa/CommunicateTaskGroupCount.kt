package com.brireno.moduleuser.data.bean.oa

/**
 * 沟通任务分组统计
 */
data class CommunicateTaskGroupCount(
    val activityExchange: Int,
    val workCollaboration: Int,
    val workNotice: Int
)
