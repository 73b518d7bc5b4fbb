/*
 * Pairs a title string with content that may be null, so readers must handle null.
 */
package com.brireno.moduleuser.data.bean

data class UserDetailTextData(
    var title:String,
    var content:String?
)
