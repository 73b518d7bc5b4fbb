/*
 * Holds one trade score entry: current and previous month averages with dates.
 */
package com.brireno.moduleprojecttracker.net.data

data class TradeAverageBean(
    var title: String,
    var DATE: String,
    var average: Double,//平均分
    var data_date: String,
    var lm_average:Double//上个月平均分
)
