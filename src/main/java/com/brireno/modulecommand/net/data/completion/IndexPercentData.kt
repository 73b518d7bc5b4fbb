package com.brireno.modulecommand.net.data.completion

/**
 * numerator 分子
 * denominator 分母
 */
data class IndexPercentData(
    var denominator:IndexOtherData,
    var type:Int,
    var numerator:MutableList<IndexOtherData>,
    var title:String,
    var `val`:String
)
