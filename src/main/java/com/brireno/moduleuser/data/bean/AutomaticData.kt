/*
 * Keeps begin and end times as strings plus an enable flag; only id is read-only.
 */
package com.brireno.moduleuser.data.bean

data class AutomaticData(var beginTime: String,
						 var endTime: String,
						 var enable: Boolean,
						 val id: String
)
