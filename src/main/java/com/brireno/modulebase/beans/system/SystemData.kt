/*
 * Groups system settings: a required AppVersionData, a required BookData and a card url, plus
 * nullable flags, urls and strings. Only txlUpdateTimes can be reassigned.
 */
package com.brireno.modulebase.beans.system

data class SystemData(
    val appVersion: AppVersionData,
    val bookVersion: BookData,
    val feedBack: Boolean?,
    val cardUrl: String,
    var txlUpdateTimes: String?,
    val excludeRank: String?,
    val warnUrl: String?,
    /**
     * App内部帮助接口地址
     */
    val helpUrl: String?,
    /**
     * 办公助手-填写待办申请命令接口地址
     */
    val commandUrl: String?,
    /**
     * App版本号标识
     */
    val punchVersion: String?,
    /**
     * 是否有新年红
     */
    val isNewYearSkin: String?,
    val jtId: String?,
    val applyLocationUrl: String?,
    val att_deadline_setting: String?
)
