/*
 * Reports whether a string is non-empty and accepted by java.net.URL's parser.
 */
package com.brireno.moduleweb.jsbridge

import android.text.TextUtils

import java.net.URL

fun isValidUrl(url: String?): Boolean {
    if (TextUtils.isEmpty(url)) {
        return false
    }
    return try {
        URL(url)
        true
    } catch (e: Exception) {
        false
    }
}
