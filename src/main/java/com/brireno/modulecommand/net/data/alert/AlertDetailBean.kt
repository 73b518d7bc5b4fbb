/*
 * Holds one alert's detail: indicator value, threshold and comparison settings, dimension, dates,
 * status, and two AlertPerson lists.
 */
package com.brireno.modulecommand.net.data.alert

/**
 * copy() is shallow, so copies share both mutable person lists.
 */
data class AlertDetailBean(
    var compareTypeName: String,
    var compareType: Int,
    var createDate: String,
    var explain: String,
    var historyTotal: Int,
    var id: String,
    var indexModuleName: String,
    var indexVal: String,
    var indexUnit: String,
    var dimId: String,
    var dimName: String,
    var dimType: String,
    var operationName: String,
    var relieveDate: String,
    var status: Int,
    var threshold: String,
    var thresholdTypeName: String,
    var threshold_type: Int,
    var title: String,
    var ccUserList: MutableList<AlertPerson>,
    var headUserList: MutableList<AlertPerson>
)
