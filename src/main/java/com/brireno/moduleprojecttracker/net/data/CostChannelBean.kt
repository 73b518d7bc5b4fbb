/*
 * Holds one cost category's budget, spent and remaining amounts; only the three amounts may be
 * null.
 */
package com.brireno.moduleprojecttracker.net.data

data class CostChannelBean(
        var costtypename: String,//费用类别名称
        var costtypevalue: String,//费用类别代码
        var budgetamount: Double?,//科目总预算
        var outlayamount: Double?,//科目已发生
        var remainamount: Double?//科目剩余金额
)
