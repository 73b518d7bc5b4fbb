package com.brireno.modulecommand.net.data.completion

/**
 * indexUnit 单位
 * stVal 副值
 */
data class IndexOtherData(
    var id:String,
    var indexId:String,
    var ltVal:String,
    var stVal:String,
    var title:String,
    var `val`:String,
    var indexUnit:String,
    var url:String,
    var url2:String
)
