/*
 * Links one app id to a mutable list of people ids, empty by default.
 */
package com.brireno.oneapp.net.data

data class AppCheckInfo(
    val appId: String,
    var peopleIds: ArrayList<String> = arrayListOf()
)
