/*
 * Read-only record of a resource's category, audit type, result and message type.
 */
package com.brireno.moduleuser.data.bean

data class MessageTravelData(
    val resourceId: String,
    val resourceName: String,
    val category: String,
    val auditType: String,
    val result: String,
    val msgType: String
)
