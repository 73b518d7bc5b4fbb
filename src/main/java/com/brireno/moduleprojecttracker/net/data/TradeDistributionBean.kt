/*
 * Holds one named value, a slice of the product format pie.
 */
package com.brireno.moduleprojecttracker.net.data

data class TradeDistributionBean(
    var name: String, //分产品业态饼数据
    var value: Double
)
