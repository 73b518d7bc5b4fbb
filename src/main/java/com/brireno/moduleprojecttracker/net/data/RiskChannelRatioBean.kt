/*
 * Holds one channel's normal and risk customer counts and amount; only the channel is non-null.
 */
package com.brireno.moduleprojecttracker.net.data

data class RiskChannelRatioBean(
    var channel: String, //渠道
    var normalcustomercount: Int?, //非风险客户数
    var riskcustomercount: Int?, //风险客户数
    var nosettleamount: Double? //金额
)
