/*
 * Carries one risk-plan record as nullable strings, with start and end dates kept as text.
 */
package com.brireno.moduleprojecttracker.net.data

data class ProjectRiskPlanBean(
    var groupname: String?,
    var planstatus: String?,
    var level: String?,
    var name: String?,
    var duty: String?,
    var startDate: String?,
    var endDate: String?,
    var planfinish:String?
)
