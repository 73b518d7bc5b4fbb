/*
 * Groups a session's resource, title, message and count with a Long date.
 */
package com.brireno.oneapp.net.data

data class SessionInfo(
        var resource: Int,
        var title: String,
        var message: String,
        var count: Int,
        var date: Long
)
