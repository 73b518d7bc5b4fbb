/*
 * Pairs company with a Double named `val`, backticked because val is a Kotlin keyword.
 */
package com.brireno.moduleprojecttracker.net.data

data class StockRateBean(
    var company: String,
    var `val`: Double
)
