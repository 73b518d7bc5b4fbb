/*
 * Holds one person's identity and contact fields as a mutable value.
 */
package com.brireno.modulecommand.net.data

/**
 * Only pathName may be null, and equality and copy() cover all eight properties.
 */
data class ResourcePerson(
    var id: String,
    var avatar: String,
    var email: String,
    var name: String,
    var pathName: String?,
    var phone: String,
    var tel: String,
    var username: String
)
