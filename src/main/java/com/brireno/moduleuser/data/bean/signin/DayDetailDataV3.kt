package com.brireno.moduleuser.data.bean.signin

/**
 * 第三版考勤接口数据
 */
data class DayDetailDataV3(val punchRecords: List<DayDetailDataV2>?,
                           val punchLeaves: List<LeavesData>?)
