/*
 * Holds a nullable version and url, plus finish and downTime fields that can change, defaulting to
 * unfinished, no time and id 0.
 */
package com.brireno.moduleuser.data.bean.alluser

data class BookSettingData(
    val version: String?,
    val url: String?,
    var isFinish: Boolean = false,
    var downTime: String? = null,
    val id: Int = 0
)
