/*
 * Holds an own list of app items, all groups, and a keyId defaulting to zero.
 */
package com.brireno.oneapp.net.data

data class AppInfo(var own: MutableList<AppItem>, var all: MutableList<AppGroupItem>, var keyId:Int = 0)
