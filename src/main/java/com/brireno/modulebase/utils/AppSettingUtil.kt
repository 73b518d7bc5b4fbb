/*
 * Holds server settings copied in by setSettingData and exposes each one as a non-null String,
 * empty when unset, plus a shield list that only ever grows. A single shared object is reached
 * through getInstance, so every caller sees the values from the most recent setSettingData call.
 */
package com.brireno.modulebase.utils

import com.brireno.modulebase.beans.system.SystemData

/**
 * 设置配置
 */
class AppSettingUtil {
    /**
     * Each setting pairs a nullable backing field with a getter that maps null to "", so callers
     * never see null.
     */
    private var helpUrlValue: String? = null
    fun getHelpUrl(): String {
        return if (helpUrlValue == null) "" else helpUrlValue!!
    }

    private var cardUrlValue: String? = null
    val cardUrl: String
        get() = if (cardUrlValue == null) "" else cardUrlValue!!

    private var punchVersionValue: String? = null
    val punchVersion: String
        get() = if (punchVersionValue == null) "" else punchVersionValue!!

    private var ranksValue: String? = null
    val ranks: String
        get() = if (ranksValue == null) "" else ranksValue!!

    private var warnUrlValue: String? = null
    val warnUrl: String
        get() = if (warnUrlValue == null) "" else warnUrlValue!!

    private var commandUrlValue: String? = null
    val commandUrl: String
        get() = if (commandUrlValue == null) "" else commandUrlValue!!

    /**
     * basePath is filled from data.jtId, not from a field with a matching name.
     */
    private var basePathValue: String? = null
    val basePath: String
        get() = if (basePathValue == null) "" else basePathValue!!

    private var applyLocationUrlValue: String? = null
    val applyLocationUrl: String
        get() = if (applyLocationUrlValue == null) "" else applyLocationUrlValue!!

    private val shieldList: MutableList<String> = ArrayList()

    /**
     * Returns the backing list itself, never null despite the nullable type, so entries added
     * later by setListShield show up in a list fetched earlier.
     */
    fun getListShield(): List<String>? {
        return shieldList
    }

    /**
     * Entries are appended rather than replaced: two calls with ["a"] leave ["a","a"], and a null
     * or empty argument changes nothing.
     */
    fun setListShield(shieldList: List<String>?) {
        if (shieldList != null && shieldList.size > 0) {
            this.shieldList.addAll(shieldList)
        }
    }

    /**
     * 设置配置参数
     */
    fun setSettingData(data: SystemData) {
        // Every setting is overwritten on each call, so a null in data resets that setting to "";
        // the shield list is left untouched.
        cardUrlValue = data.cardUrl
        punchVersionValue = data.punchVersion
        ranksValue = data.excludeRank
        warnUrlValue = data.warnUrl
        helpUrlValue = data.helpUrl
        commandUrlValue = data.commandUrl
        basePathValue = data.jtId
        applyLocationUrlValue = data.applyLocationUrl
    }

    companion object {
        private var instance: AppSettingUtil? = null

        /**
         * 获取单例的实例
         */
        fun getInstance(): AppSettingUtil {
            // The outer check skips the lock once an instance exists; the inner check stops two
            // threads that both saw null from creating two instances.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AppSettingUtil()
                    }
                }
            }
            return instance!!
        }
    }
}
