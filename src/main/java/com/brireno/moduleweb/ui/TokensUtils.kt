package com.brireno.moduleweb.ui

import com.brireno.moduleweb.beans.Token

object TokensUtils {

    var tokens: Token? = null

    var isYxtLogin: Boolean = false

    fun getLtpaToken(host: String): String {
        if (host.isEmpty()) {
            return ""
        }
        var token = ""

        tokens?.let { ts ->
            ts.ltpaTokens?.let { list ->

                for (item in list) {
                    if (item.host == "group-portal.example") {
                        token = item.ltpaToken
                    }

                    if (item.host == host || host.contains(item.host)) {
                        return item.ltpaToken
                    }

                    if (host.contains("yunpan.files.example") && item.host == "group-portal.example") {
                        return item.ltpaToken
                    }
                }

            }
        }

        return token
    }


    fun getYxtLoginUrl(): String {
        return tokens?.yxtToken?.url ?: ""
    }

    fun getYxtUrl(): String {
        return tokens?.yxtToken?.baseUrl ?: ""
    }

    fun getYxtMoreUrl(): String {
        val s = tokens?.yxtToken?.baseUrl ?: ""
        return if (s.isEmpty()) {
            s
        } else {
            "$s/kng/#/knglist"
        }
    }

    fun getYxtDetailUrl(): String {
        val s = tokens?.yxtToken?.baseUrl ?: ""
        return if (s.isEmpty()) {
            s
        } else {
            "$s/kng/#/knowledges/"
        }
    }


}
