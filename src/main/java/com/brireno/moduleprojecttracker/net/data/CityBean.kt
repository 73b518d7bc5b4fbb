package com.brireno.moduleprojecttracker.net.data

/**
 * Only data_date, lng and lat are nullable; amounts and counts are declared non-null.
 */
data class CityBean(
    var orgcode: String,//组织代号
    var orgname: String,//组织名称
    var city: String,//城市名称
    var data_date: String?,//数据日期
    var lng: Double?,//经度
    var lat: Double?,//纬度
    var signamount: Double,//城市本年累计营销额（万）
    var signhouses: Int,//城市本年累计营销套数
    var projectCount: Int //城市项目数量
)
