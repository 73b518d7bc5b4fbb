/*
 * Holds a warning tied to a taskId, with a name, creation date and integer level and status
 * values.
 */
package com.brireno.modulecommand.net.data.warning

data class WarningBean(val taskId: String,
                       val name: String,
                       val level: Int,
                       val createDate: String,
                       val status: Int)
