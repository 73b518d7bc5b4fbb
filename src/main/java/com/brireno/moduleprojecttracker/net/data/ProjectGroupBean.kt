/*
 * Pairs a group name with its code, both non-null strings.
 */
package com.brireno.moduleprojecttracker.net.data

data class ProjectGroupBean  (
    var groupName :String,
    var groupCode :String
)
