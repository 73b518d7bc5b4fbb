/*
 * Holds in-memory login state shared across the module: the current Token and a login flag. Each
 * has both a property and plain functions, with JvmName overrides so the JVM methods do not clash.
 * Every URL helper reads tokens.yxtToken and returns an empty string when nothing is set.
 */
package com.brireno.moduleweb.ui

import com.brireno.moduleweb.beans.Token

object TokensUtils {

    @set:JvmName("tokensValue")
    var tokens: Token? = null

    fun setTokens(tokens: Token?) {
        this.tokens = tokens
    }

    @get:JvmName("isYxtLoginValue") @set:JvmName("setYxtLoginValue")
    var isYxtLogin: Boolean = false

    @set:JvmName("yxtLoginValue")
    var yxtLogin: Boolean
        get() = isYxtLogin
        set(value) {
            isYxtLogin = value
        }

    fun isYxtLogin(): Boolean = isYxtLogin

    fun setYxtLogin(login: Boolean) {
        isYxtLogin = login
    }

    /**
     * Walks ltpaTokens in order. It returns the first entry whose host equals the request host or
     * is contained in it. For the file host, it returns the fixed portal entry as soon as that
     * entry is reached. Otherwise it falls back to the last portal entry seen, or to empty.
     * Example: with the list [portal, "b.c"], the host "a.b.c" gets the "b.c" token.
     */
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

    @get:JvmName("yxtUrlValue")
    val yxtUrl: String
        get() = getYxtUrl()

    /**
     * An empty base URL stays empty; otherwise the knowledge-list route is appended.
     */
    val yxtMoreUrl: String get() {
        val s = tokens?.yxtToken?.baseUrl ?: ""
        return if (s.isEmpty()) {
            s
        } else {
            "$s/kng/#/knglist"
        }
    }

    val yxtDetailUrl: String get() {
        val s = tokens?.yxtToken?.baseUrl ?: ""
        return if (s.isEmpty()) {
            s
        } else {
            "$s/kng/#/knowledges/"
        }
    }


}
