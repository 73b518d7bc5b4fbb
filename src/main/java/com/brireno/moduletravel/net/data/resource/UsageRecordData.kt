/*
 * Immutable record of one usage entry, with every field held as a string.
 */
package com.brireno.moduletravel.net.data.resource

data class UsageRecordData(
    val applyName: String,
    val applyJob: String,
    val projectName: String,
    val auditTime: String,
    val createDate: String
)
