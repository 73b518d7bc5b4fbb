/*
 * Pairs a read-only integer noticeTime with a read-only userCode string; neither can be
 * reassigned.
 */
package com.brireno.moduleuser.data.bean

data class SignSettingData(
    val noticeTime:Int,
    val userCode:String
)
