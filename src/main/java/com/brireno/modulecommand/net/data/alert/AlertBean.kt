/*
 * Holds one alert record as a mutable value, with its list of head users carried inline.
 */
package com.brireno.modulecommand.net.data.alert

/**
 * Every property is non-nullable; compareType and threshold_type are integer codes that sit beside
 * their own name strings, while indexVal and threshold are kept as strings.
 */
data class AlertBean(
    var compareTypeName: String,
    var compareType: Int,
    var createDate: String,
    var explain: String,
    var headUsername: String,
    var historyTotal: Int,
    var id: String,
    var dimId: String,
    var dimName: String,
    var dimType: String,
    var indexUnit: String,
    var indexModuleName: String,
    var indexVal: String,
    var operationName: String,
    var relieveDate: String,
    var status: Int,
    var threshold: String,
    var thresholdTypeName: String,
    var threshold_type: Int,
    var title: String,// 标题
    var cycleId: String,
    var headUserList: List<AlertPerson>
)
