/*
 * Identifies one person on an alert by user, name and organization.
 */
package com.brireno.modulecommand.net.data.alert

data class AlertPerson(
    var userId: String,
    var username: String,
    var orgName: String
)
