/*
 * Holds a user's id, which is required, while avatar, name and orgName may be null.
 */
package com.brireno.modulecommand.net.data.warning

data class UserInfo(val id: String,
                    val avatar: String?,
                    val name: String?,
                    val orgName: String?)
