package com.brireno.moduleuser.data.bean.signin

//日历详情-审批记录
data class DayRecordDetailData(
    val punchTime: String,
    val address: String, // 地点
    val remark: String = "", // 备注
    val ifOutSide: Boolean,
    val processStatus: String?
)
