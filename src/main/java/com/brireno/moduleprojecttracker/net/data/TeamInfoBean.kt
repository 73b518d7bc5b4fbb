/*
 * Describes one team member; only id and userName are non-null, so the other six fields may be
 * absent.
 */
package com.brireno.moduleprojecttracker.net.data

data class TeamInfoBean(
    var id: String,
    var function: String?,
    var userName: String,
    var jointor: String?,
    var dockingPeopleId: String?,
    var corporation: String?,
    var upmsUserId: String?,
    var tel: String?
)
