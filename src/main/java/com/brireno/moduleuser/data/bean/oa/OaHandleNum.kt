/*
 * Carries handling counts as one read-only value: read, to-do, unread and done totals, plus
 * communicate to-do and done totals.
 */
package com.brireno.moduleuser.data.bean.oa

/**
 * Group breakdowns default to null when absent, so callers must null-check them.
 */
data class OaHandleNum(
    val readCount: Int,
    val todoCount: Int,
    val unreadCount: Int,
    val doneCount: Int,
    val communicateTodoCount: Int,
    val communicateDoneCount: Int,
    val communicateTaskDoneGroupCount: CommunicateTaskGroupCount? = null,
    val communicateTaskTodoGroupCount: CommunicateTaskGroupCount? = null,
    val normalTaskDoneGroupCount: NormalTaskDoneGroupCount? = null,
    val normalTaskReadGroupCount: NormalTaskDoneGroupCount? = null,
    val normalTaskTodoGroupCount: NormalTaskDoneGroupCount? = null,
    val normalTaskUnreadGroupCount: NormalTaskDoneGroupCount? = null,
){

}
