/*
 * One record entry with its id, text content and creation date.
 */
package com.brireno.moduletravel.net.data.resource

class RecordDetail(
    val id: String,
    val content: String,
    val createDate: String
)
