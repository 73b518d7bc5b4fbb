package com.brireno.moduleprojecttracker.net.data

//成本统计回参
data class CostStatisticBean(
    var themonthcost: Double?, //本月成本
    var themonthcount: Int?,  //本月营销类条目
    var totalcost: Double?,    //累计成本
    var totalcount: Int?, //累计营销类条目
    var budgetcost: Double?, //预算成本
    var budgetratio: String?, //预算成本比例
    var actualratio: Double?, //累计成本比例
    var year: String?
)
