/*
 * Mutable record of an id, name and path, with org, avatar, exclusion and username fields.
 */
package com.brireno.modulebase.bean

data class CheckBean(var id: String, var isOrg: Boolean, var name: String, var path: String,
                     var avatar: String? = null, var exclusion: Boolean = false, var username: String = "") {
}
