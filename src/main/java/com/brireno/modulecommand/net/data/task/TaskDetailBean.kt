/*
 * Holds the detail record of one task: its creator, executor department, content, status flags,
 * flow steps, an alert and whether it may be viewed.
 */
package com.brireno.modulecommand.net.data.task

import com.brireno.modulecommand.net.data.alert.AlertBean

/**
 * As a data class, equality, hashing and copy cover every property, lists included; the four name
 * and id lists are read-only and may be null, so callers must handle null.
 */
data class TaskDetailBean(
        var createDate: String?,
        var createUser: String,
        var creatorId: String,
        var creatorName: String,
        var creatorDeptName: String,
        var creatorAvatar: String,
        var delFlag: Boolean,
        var description: String,
        var executorDeptName: String,
        var finishTime: String?,
        var content: String,
        var id: String,
        var isTrans: Boolean,
        var action: String?,
        var emerg: String?,
        var status: Boolean,
        var title: String?,
        var updateDate: String,
        var updateUser: String,
        var taskFlowDto: List<TaskFlow>,
        var indexWarningMsg: AlertBean,
        var type: String?,
        var isView: Boolean, //是否可以查看
        val ccName: List<String>?,
        val ccId: List<String>?,
        val executorName: List<String>?,
        val executorId: List<String>?

)
