/*
 * Holds one scan-history record that may carry a course or a document, or neither.
 */
package com.brireno.oneapp.net.data

data class ScanHistoryBean(
    var type: Int,
    var refreshTime: Long,//刷新时间
    var userId: String,
    var flag: String,
    var course: Course?,
    var document: Document?,
    var scanHistoryKey: Int = 0
)
