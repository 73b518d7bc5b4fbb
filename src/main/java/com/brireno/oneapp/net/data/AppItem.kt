/*
 * Holds one app entry as a data class. Its constructor properties, including the mutable type,
 * check and showTag, take part in equals, hashCode and copy, so toggling check changes an item's
 * equality; the properties declared in the body are left out of them.
 */
package com.brireno.oneapp.net.data

/**
 * One app of the home menus (app/client/list/v2). appType 0 opens indexUrl as a web page, 1 an
 * offline package of the given version, 2 a native route. type marks the menu rows: 0 a common
 * app, 1 an app of a category, -1/-2/-3 the header rows.
 */
data class AppItem(
    val id: String,
    val name: String,
    val icon: String?,
    val appType: Int,
    val ifDisplay: Int?,
    val version: AppVersion?,
    val createDate: String,
    val indexUrl: String,
    val resourceCode: String?,
    val ifTop: Int?,
    var type: Int = 0,
    var check: Boolean = false,
    var showTag: Boolean = false
) {
    val iconUrl: String? = null

    var categoryName: String? = null

    /**
     * The category (group) the app belongs to; the app menu moves an app next to the apps of its
     * category.
     */
    var appCategoryId: String? = null

    /**
     * The same flag as check, under the name the menu adapters read.
     */
    @set:JvmName("setIsCheck")
    var isCheck: Boolean
        get() = check
        set(value) {
            // check stores the value behind isCheck; JvmName renames the setter because setCheck
            // is already check's own setter.
            check = value
        }
}
