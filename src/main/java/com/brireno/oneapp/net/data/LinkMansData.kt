/*
 * Mutable contact entry holding group, name, phone and email as non-null strings.
 */
package com.brireno.oneapp.net.data

data class LinkMansData(
    var group: String,
    var name: String,
    var phone: String,
    var email: String

)
