/*
 * Holds one trend point; all five fields are non-null and mutable.
 */
package com.brireno.moduleprojecttracker.net.data

data class SignTrendBean(
    var date: String,
    var projCode: String,
    var house: Int,
    var money: Double,
    var data_date: String
)
