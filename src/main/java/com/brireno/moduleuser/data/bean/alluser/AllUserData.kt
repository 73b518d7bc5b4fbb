/*
 * Carries a required flag string and an upload path that may be null.
 */
package com.brireno.moduleuser.data.bean.alluser

data class AllUserData(
    val flag: String,
    val uploadPath: String?
)
