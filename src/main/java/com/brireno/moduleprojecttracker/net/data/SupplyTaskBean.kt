/*
 * Holds mutable, nullable budget, actual, balance and completeRate figures for one stage.
 */
package com.brireno.moduleprojecttracker.net.data

data class SupplyTaskBean(
    var stage: String?,
    var budget: Double?,
    var actual: Double?,
    var balance: Double?,
    var completeRate: Double?
)
