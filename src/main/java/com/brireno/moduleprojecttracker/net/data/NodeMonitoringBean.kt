package com.brireno.moduleprojecttracker.net.data

//节点监控
data class NodeMonitoringBean(
    val nodeName: String,              //节点名称
    val finishDate: String?,   //完成日期
    val planDate: String?,          //计划日期
    val planStatus: String?,         //计划状态
    val delayDate: String?,     //延迟日期
    val actual: String?, //实际
    val max: String?,
    val avg: String?,
    val min: String?,
    var sort: Int? = 0
)
