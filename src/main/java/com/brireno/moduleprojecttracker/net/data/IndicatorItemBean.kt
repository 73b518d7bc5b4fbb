/*
 * Holds one display row: a title, two texts, a nullable status and a line type.
 */
package com.brireno.moduleprojecttracker.net.data

data class IndicatorItemBean(
    val title: String,   //标题
    val desc: String,//显示内容
    val subDesc: String,//第二个内容
    val status: String?,//状态
    val lineType: Int
)
