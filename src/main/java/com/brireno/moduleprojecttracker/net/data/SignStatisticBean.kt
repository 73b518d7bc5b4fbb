/*
 * Holds signing statistics keyed by projCode; every other field is nullable, so readers must
 * handle missing values.
 */
package com.brireno.moduleprojecttracker.net.data

data class SignStatisticBean(
    var projCode: String,
    var yesterdaySignHouse: Int?,
    var yesterdaySignMoney: Double?,
    var totalSignHouse: Int?,
    var totalSignMoney: Double?,
    var saleRatio: Double?,
    var paymentMoney: Double?,
    var yearpaymentMoney: Double?,
    var data_date: String?
)
