/*
 * Holds a group's id and title as two mutable strings.
 */
package com.brireno.modulecommand.net.data.listdata

data class GroupListData(
    var id:String,
    var title :String
)
