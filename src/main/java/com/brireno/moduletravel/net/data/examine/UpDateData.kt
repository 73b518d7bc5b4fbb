package com.brireno.moduletravel.net.data.examine

/**
 * One changed field as a before/after pair; all four values are non-null strings.
 */
data class UpDateData (
        val field:String, //字段
        val type:String, //添加,删除
        val before:String, //修改前
        val after:String //修改后
)
