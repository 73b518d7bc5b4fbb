package com.brireno.moduleuser.data.bean.oa

/**
 * 常规任务已办分组统计
 */
data class NormalTaskDoneGroupCount(
    val fybxCount: Int,
    val hxywCount: Int,
    val rskqCount: Int,
    val tyywCount: Int,
    val gddbCount: Int
)
