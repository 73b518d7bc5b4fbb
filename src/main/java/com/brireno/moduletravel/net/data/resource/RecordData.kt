/*
 * Groups a list of progress stages under one resource id.
 */
package com.brireno.moduletravel.net.data.resource

class RecordData(
    val resourceId: String,
    val progressList: List<RecordProgressData>
)
