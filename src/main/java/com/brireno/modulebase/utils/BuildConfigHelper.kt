/*
 * Keeps the backend base address. init takes the system property when it is set, otherwise its
 * argument, and getUrl returns null until init runs.
 */
package com.brireno.modulebase.utils

import com.brireno.modulebase.Configuration

/**
 * The backend's base address. The Java system property [URL_SETTING], when set, takes the place of
 * the address given to init (a test host points the app at its own server this way).
 */
object BuildConfigHelper {

    const val URL_SETTING = "oneapp.base.url"

    @JvmField
    var url: String? = null

    fun init(baseUrl: String) {
        url = System.getProperty(URL_SETTING) ?: baseUrl
    }

    fun getUrl(): String? = url

    fun getOaUrl(): String = Configuration.OA_URL
}
