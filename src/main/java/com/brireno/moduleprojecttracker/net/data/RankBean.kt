/*
 * Holds a project name with an amount and its unit; the id is reassignable.
 */
package com.brireno.moduleprojecttracker.net.data

data class RankBean(
    val project_name: String?,
    val amount: Double?,
    val unit: String?,
    var id: Int
)
