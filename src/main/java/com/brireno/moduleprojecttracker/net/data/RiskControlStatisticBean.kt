/*
 * Holds totals of normal and risk customers, the unsettled commission amount and the risk ratio,
 * all nullable.
 */
package com.brireno.moduleprojecttracker.net.data

data class RiskControlStatisticBean(
    var normalcustomercount: Int?,
    var riskcustomercount: Int?,
    var nosettleamount: Double?, //未结佣金额
    var riskaverageratio: Double? //风险客户占比
)
