/*
 * Holds one task flow record; taskLogId, ccName and executorName may be null, and the two name
 * lists are read-only.
 */
package com.brireno.modulecommand.net.data.task

data class TaskFlow(
    var creatorId:String,
    var taskLogId: String?,
    var creatorName: String,
    var creatorDeptName: String,
    var creatorAvatar: String,
    var time: String,
    val ccName: List<String>?,
    val executorName: List<String>?,
    var content:String,
    var type:String,
    var images:String) {
}
