/*
 * Holds one resource record with its audit fields; only approvalStatus may be null.
 */
package com.brireno.moduletravel.net.data

class ExamineData (
    val id: String,
    val resourceName: String,
    val type: String,
    val auditType: String,
    val status: String,
    val description: String,
    val trade: String,
    val property: String,
    val approvalStatus: Int?
)
