/*
 * Keeps three in-memory lists of granted resource codes (general, city and project) and answers
 * membership questions against them. init must run before any query: it clears all three lists,
 * refills each from its argument when that argument is non-null and non-empty, and hands the
 * general list to FeaturesUtils so its bit mask matches. Every query reads only the snapshot from
 * the last init. Before the first init all lists are empty, so checks return false or an empty
 * string.
 */
package com.brireno.modulebase.auth

object AuthUtils {

    var permissions = ""

    private var authResources: MutableList<String> = mutableListOf()
    private var cityAuthResources: MutableList<String> = mutableListOf()
    private var projectAuthResources: MutableList<String> = mutableListOf()

    fun init(
        authResourceList: List<String>?,
        authCityResourceList: List<String>? = null,
        projectAuthResourceList: List<String>? = null
    ) {
        // Clearing before adding makes each init replace earlier grants rather than merge with
        // them. A null or empty argument leaves its list empty.
        authResources.clear()
        cityAuthResources.clear()
        projectAuthResources.clear()

        if (authCityResourceList != null && authCityResourceList.isNotEmpty()) {
            cityAuthResources.addAll(authCityResourceList)
        }

        if (authResourceList != null && authResourceList.isNotEmpty()) {
            authResources.addAll(authResourceList)
        }

        if (projectAuthResourceList != null && projectAuthResourceList.isNotEmpty()) {
            projectAuthResources.addAll(projectAuthResourceList)
        }

        // The raw argument is passed on, including null, so FeaturesUtils resets its mask to zero
        // when no general list is given.
        FeaturesUtils.init(authResourceList)
    }

    fun hasAuthResources(code: String): Boolean {
        return authResources.contains(code)
    }

    fun hasCityPermission(authResource: String?): Boolean {
        return if (authResource.isNullOrEmpty()) {
            false
        } else {
            cityAuthResources.contains(authResource)
        }
    }

    fun hasProjectPermission(authResource: String?): Boolean {
        return if (authResource.isNullOrEmpty()) {
            false
        } else {
            projectAuthResources.contains(authResource)
        }
    }

    /**
     * Returns the first argument, in argument order, that appears in the general list. For
     * example, fetchPermission("A", "B") against the list [B, A] returns "A". No match, or no
     * arguments, returns an empty string.
     */
    fun fetchPermission(vararg code: String): String {
        for (s in code) {
            for (s1 in authResources) {
                if (s1 == s) {
                    return s
                }
            }
        }
        return ""
    }

    fun hasPermission(code: String, codeCity: String = ""): Boolean {
        authResources.forEach {
            if (it == code) {
                return true
            }
            // With the default empty codeCity, an empty string stored in the general list also
            // makes this return true.
            if (it == codeCity) {
                return true
            }
        }
        return false
    }

    fun getCityPermissions(): String {
        // FCSYB wins only when it is the single city entry. Otherwise the first city code is
        // returned, for example [SH, BJ] returns SH.
        return if (isTopPermission()) {
            "FCSYB"
        } else if (cityAuthResources.isNotEmpty()) {
            cityAuthResources[0]
        } else {
            ""
        }
    }

    fun isTopPermission(): Boolean {
        return (cityAuthResources.size == 1 && cityAuthResources[0] == "FCSYB")
    }

}
