/*
 * Keeps one process-wide SharedPreferences and a single shared Editor behind a lazy singleton.
 * initialize() must run first. Before that, every getter and every setter except setBooleanData
 * throws NullPointerException through !!. Each setter writes one key and commits at once. Getters
 * fall back to an empty string, 0 or false unless a default is passed. The companion also holds
 * the key names used with these methods.
 */
package com.brireno.modulebase.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.text.TextUtils

/**
 * The private constructor means the only instance comes from instance or getInstance().
 */
class SharePreHelper private constructor() {

    private var sp: SharedPreferences? = null
    private var edit: SharedPreferences.Editor? = null
    /**
     * 写入文件
     */
    fun setTextData(key: String, data: String) {
        edit!!.putString(key, data)
        // commit() writes synchronously on the calling thread.
        edit!!.commit()
    }

    /**
     * 获取文件信息
     */
    fun getTextData(key: String): String {
        // A missing key returns the non-null default, so !! holds in that case.
        return sp!!.getString(key, "")!!
    }

    fun getTextData(key: String, defaultData: String): String {
        return sp!!.getString(key, defaultData)!!
    }

    fun setIntData(key: String, data: Int) {
        edit!!.putInt(key, data)
        edit!!.commit()
    }

    fun getIntData(key: String): Int {
        return sp!!.getInt(key, 0)
    }

    fun setLongData(key: String, data: Long) {
        edit!!.putLong(key, data)
        edit!!.commit()
    }

    fun getLongData(key: String): Long {
        return sp!!.getLong(key, 0)
    }
    fun getLongData(key: String,defaultLong:Long): Long {
        return sp!!.getLong(key, defaultLong)
    }

    fun setBooleanData(key: String, data: Boolean) {
        // Safe calls here mean that a write before initialize() is silently skipped.
        edit?.putBoolean(key, data)
        edit?.commit()
    }

    fun getBooleanData(key: String): Boolean {
        return sp!!.getBoolean(key, false)
    }

    fun getBooleanData(key: String, defaultData: Boolean): Boolean {
        return sp!!.getBoolean(key, defaultData)
    }

    /**
     * An empty name selects the default preferences file, and any other name selects a private
     * named file. Calling this again replaces both sp and edit, so later reads and writes go to
     * the new file.
     */
    fun initialize(context: Context, name: String = "") {
        if (TextUtils.isEmpty(name)) {
            sp = PreferenceManager.getDefaultSharedPreferences(context)
        } else {
            sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
        edit = sp!!.edit()
    }

    companion object {
        /**
         * Renames the generated Java getter so it does not clash with the explicit getInstance()
         * below.
         */
        @get:JvmName("instanceLazy")
        val instance: SharePreHelper by lazy { SharePreHelper() }

        fun getInstance(): SharePreHelper = instance
        const val ACCESS_TOKEN = "_access_token"
        const val DEVICE_ID = "_deviceId"
        const val REFRESH_TOKEN = "_refresh_token"
        const val USER_CODE = "_user_code"
        const val MESSAGE_SESSION = "_message_category4"
        const val SETTING_MESSAGE_NOTIFY = "_setting_message_notify"

        const val LTPA_TOKEN = "_LtpaToken"
        const val SIGN_FROZEN = "_sign_frozen"
        const val SETTING_LOCATION = "_setting_location1"
        const val USER_REAL_NAME = "_user_real_NAME"
        const val USER_ID = "_user_id"
        const val AD_URl = "_ad_url"
        const val AD_PATH = "_ad_path"
        const val GUIDE_VERSION_CODE = "_guide_version_code"
        const val SHOW_GUIDEVIEW = "_show_guide_view"
    }
}
