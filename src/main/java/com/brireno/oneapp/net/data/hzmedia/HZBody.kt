/*
 * Holds a token string and an expiry string, both never null.
 */
package com.brireno.oneapp.net.data.hzmedia

data class HZBody(val token: String, val expire_at: String)
