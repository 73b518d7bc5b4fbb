package com.brireno.moduleprojecttracker.net.data

/**
 * Backticks allow a field named val, a Kotlin keyword; projname alone may be absent.
 */
data class AmountRankBean(
    var title: String,//标题
    var projName: String,//项目名称
    var projCode: String, //项目编码
    var `val`: Double, //营销额 或 去化率
    var orgCode: String,//组织编码
    var orgName: String,//组织名称
    var projname: String? = null //项目名称
)
