package com.brireno.moduleprojecttracker.net.data

/**
 * One row of proView/proList. level "1" is a project, level "2" one of its stages (parentCode is
 * then the project's projcode). projcode, projname and orgname are declared non-null.
 */
data class ProjectBean(
    var projcode: String,//项目编码
    var projname: String,//项目名称
    var projshortname: String?,//分期简称
    var proStageCode: String?,//分期编码
    var level: String?,//层级 1项目 2分期
    var parentCode: String?,//上级编码
    var parentName: String?,//上级名称
    var status: String?,//项目状态
    var projstatus: String?,//销售状态
    var disktype: String?,//盘型
    var orgcode: String?,//组织代号
    var orgname: String,//组织名称
    var city: String?,//城市名称
    var data_date: String?,//数据日期
    var lng: Double?,//经度
    var lat: Double?,//纬度
    var yesterdaysignamount: Double?,//昨日签约金额
    var yesterdaysignhouses: Int?//昨日签约套数
)
