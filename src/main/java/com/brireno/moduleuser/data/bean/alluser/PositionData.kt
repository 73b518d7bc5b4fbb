/*
 * Holds a non-null ifMaster flag with nullable job, jobId and orgId strings.
 */
package com.brireno.moduleuser.data.bean.alluser

data class PositionData(
    val ifMaster: Boolean,
    val job: String?,
    val jobId: String?,
    val orgId: String?
)
