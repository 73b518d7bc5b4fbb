/*
 * All fields are read-only except first, which starts empty and may be reassigned.
 */
package com.brireno.moduleuser.data.bean

data class AttentionData(val collectorId: String,
                         val dept: String,
                         val faceUrl: String,
                         val nick: String,
						 val id: String,
                         var first: String = ""
)
