/*
 * Holds a host together with the ltpaToken string for it.
 */
package com.brireno.moduleweb.beans

data class LtpaToken(
    var `host`: String,
    var ltpaToken: String
)
