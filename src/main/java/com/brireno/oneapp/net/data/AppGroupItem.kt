/*
 * Holds one named group of app items with an integer sort value.
 */
package com.brireno.oneapp.net.data

data class AppGroupItem(var id: String, var name: String, var sort: Int, var list: ArrayList<AppItem>)
