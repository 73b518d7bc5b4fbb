package com.brireno.moduleuser.data.bean.signin

// 日历详情-签到记录
data class DayRecordData(
    val type: String,
    val workDate: String? = "",//工作日期
    var signTime: String? ="",//签到时间
    var mark: String = "",//备注
    val title: String? = "",
    val address: String? = null, //签到地址
    val processStatus: String?=null,//审核状态
    val ifOutSide: Boolean? = false,//是否是外勤
    val remark: String? = null//外勤内容
)
