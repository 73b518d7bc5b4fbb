/*
 * Value holder for one schedule entry's text fields and the people attached to it.
 */
package com.brireno.moduleuser.data.bean.schedule

data class DayData(
        val title: String,//标题
        val id: String,
        val isVisible: Boolean,
        var theme: String,
        val time: String,
        val content: String,//日程内容
        val type: String,//类型
        val plan: String,//计划
        val address: String,//地点
        val participant: String,//参与人名称
        val workName: String,
        val ifEdit: String?,//是否有编辑权限
        val docOwner: ScheduleUserListData?,//日程负责人
        val docCreator: ScheduleUserListData?,//日程创建人
        )
