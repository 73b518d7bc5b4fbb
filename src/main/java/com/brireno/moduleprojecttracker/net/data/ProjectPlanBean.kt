/*
 * Holds one plan entry as eight nullable String properties; even the dates and level stay strings.
 */
package com.brireno.moduleprojecttracker.net.data

data class ProjectPlanBean(
    var groupName: String?,
    var planStatus: String?,
    var level: String?,
    var name: String?,
    var duty: String?,
    var startDate: String?,
    var endDate: String?,

    var planfinish: String?
)
