/*
 * Holds a token with two URLs; every field may be null.
 */
package com.brireno.moduleweb.beans

data class YxtToken(
    var url: String?,
    var token: String?,
    var baseUrl: String?
)
