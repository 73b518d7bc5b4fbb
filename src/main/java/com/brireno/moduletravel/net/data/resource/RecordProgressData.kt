/*
 * One progress stage with its code, apply date and detail records.
 */
package com.brireno.moduletravel.net.data.resource

data class RecordProgressData(
    val progress: String,
    val progressCode: String,
    val applyDate: String,
    val records: List<RecordDetail>
    )
