package com.brireno.moduleprojecttracker.net.data

/**
 * Submission date is nullable text, while remainamount is declared non-null.
 */
data class CostNewOutlays(
        var costname: String,//科目代码
        var outlayname: String,//系统代码
        var remainamount: Double,//剩余预算
        var handler: String,//提交人
        var date: String?//提交时间
)
