/*
 * Mutable holder pairing a task ID with its creator's name and ID.
 */
package com.brireno.moduleuser.data.bean

data class MessageTaskBean(
    var taskId: String,
    var creatorName: String,
    var creatorId: String
)
