/*
 * Holds one task record, with creator, executor and copy-recipient details, as a data class whose
 * properties are all mutable except the two name lists.
 */
package com.brireno.modulecommand.net.data.task

/**
 * Only emerg, title, type, ccName and executorName accept null, and equals compares every property
 * listed here.
 */
data class TaskBean(
    var createDate: String,
    var createUser: String,
    var creatorId: String,
    var creatorName: String,
    var creatorDeptName: String,
    var creatorAvatar: String,
    var description: String,
    var executorDeptName: String,
    var id: String,
    var status: Boolean,
    var emerg: String?,
    var title: String?,
    var type: String?,
    var isView: Boolean,
    val ccName: List<String>?,
    val executorName: List<String>?
)
