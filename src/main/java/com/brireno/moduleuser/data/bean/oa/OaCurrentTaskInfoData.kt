/*
 * Holds a task record in which only taskId must be non-null.
 */
package com.brireno.moduleuser.data.bean.oa

/**
 * No defaults, so all three arguments are required.
 */
data class OaCurrentTaskInfoData(
    val taskId: String,
    val taskName: String?,
    val parentId: String?
)
