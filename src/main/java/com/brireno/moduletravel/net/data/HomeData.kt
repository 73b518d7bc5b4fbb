package com.brireno.moduletravel.net.data

/**
 * Only the first three fields are required; chart fields default to zero.
 */
data class HomeData(
    val trade: String,//行业名称
    val tradeCode: String,//行业Key
    var inputCount: Int,//录入资源数
    var startX: Float= 0f,//柱状图对应
    var startY: Float= 0f,//柱状图对应
    var endX: Float= 0f,//柱状图对应
    var endY: Float= 0f,//柱状图对应
    var percentage: Float= 0f,//柱状图对应
    var color: Int = 0//柱状图对应颜色
)
