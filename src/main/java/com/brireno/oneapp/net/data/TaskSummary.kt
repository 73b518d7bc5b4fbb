/*
 * Pairs a count with a nested task whose description may be null.
 */
package com.brireno.oneapp.net.data

data class TaskSummary(
    var count: Int,
    var task: TaskBean
) {
    data class TaskBean(
        val createUser: String,
        val description: String?
    )
}
