/*
 * Holds one group's progress values as nullable Doubles, keyed by the group's non-null name and
 * code.
 */
package com.brireno.moduleprojecttracker.net.data

data class ProjectProgressBean(

    var milestone: Double?,
    var panoramicPlan: Double?,
    var firstNode: Double?,
    var secondNode: Double?,
    var specialPlan: Double?,
    var groupName: String,
    var groupCode: String
)
