/*
 * Four mutable string fields; data class equality compares all of them.
 */
package com.brireno.moduleuser.data.bean

data class LinkMansData(var group: String,
						var name: String,
						var phone: String,
						var email: String
)
