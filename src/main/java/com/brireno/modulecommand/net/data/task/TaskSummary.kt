/*
 * Wraps a single mutable count in a data class for value equality.
 */
package com.brireno.modulecommand.net.data.task

data class TaskSummary(
    var count: Int) {
}
