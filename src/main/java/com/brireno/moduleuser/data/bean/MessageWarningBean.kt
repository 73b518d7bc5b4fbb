/*
 * Mutable holder joining a task ID with message type, level and name.
 */
package com.brireno.moduleuser.data.bean

data class MessageWarningBean(var taskId: String, var msgType: String, var level: String, var name: String)
