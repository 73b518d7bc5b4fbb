/*
 * Holds an alert's id together with its task name.
 */
package com.brireno.oneapp.net.data

data class AlertSummary(var id: String, var taskName: String)
