/*
 * Holds five read-only nullable values: two Doubles and three Strings.
 */
package com.brireno.moduleprojecttracker.net.data

data class SuccessRuleBean(
    val profit: Double?,
    val repay: Double?,
    val cash: String?,
    val custom: String?,
    val stage: String?
)
