/*
 * Holds one team member record with duty, name, docking contact, company, user id and phone.
 */
package com.brireno.moduleprojecttracker.net.data

data class TeamInfoBeanOld(
    var id: String,
    var duty: String?,
    var name: String,
    var dockingPeople: String?,
    var dockingPeopleId: String?, //对接人
    var corporation: String?,//公司
    var upmsUserId: String?,
    var phone: String?

)
