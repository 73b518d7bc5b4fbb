package com.brireno.moduleprojecttracker.net.data

//里程碑计划
data class MilestonePlanBean(
        val planName: String,//计划名称
        val taskStatus: String?,//任务状态
        val actualTime: String?,//实际时间
        val planDate: String?,// 计划时间
        var sort: Int
)
