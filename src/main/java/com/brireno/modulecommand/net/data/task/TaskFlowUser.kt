/*
 * Holds a user's name, id, department name and images string, all mutable.
 */
package com.brireno.modulecommand.net.data.task

data class TaskFlowUser(
    var userName: String,
    var userId: String,
    var deptName: String,
    var images: String) {
}
