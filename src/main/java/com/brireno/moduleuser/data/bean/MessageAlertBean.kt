/*
 * Holds one alert record as twenty mutable, non-null properties. Being a data class, its equals,
 * hashCode, toString and copy are built from every field.
 */
package com.brireno.moduleuser.data.bean

/**
 * All twenty constructor parameters are required and have no defaults, so each field must be
 * supplied when an instance is built.
 */
data class MessageAlertBean(
        var compareTypeName: String,
        var compareType: Int,
        var createDate: String,
        var explain: String,
        var historyTotal: Int,
        var msgId: String,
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
        var title: String,
        var cycleId: String

)
