/*
 * Holds three nullable Int fields, warn, task and customer, each settable independently.
 */
package com.brireno.oneapp.net.data

data class TaskWarningSummary(
    var warn: Int?,
    var task: Int?,
    var customer: Int?
)
