/*
 * Immutable record of one initiated item; only handlernames and status may be null, with no
 * defaults.
 */
package com.brireno.moduleuser.data.bean.oa

data class InitiatedData(
    val nodevalue: String,
    val creator: String,
    val createtime: String,
    val subject: String,
    val creatorid: String,
    val link: String,
    val fdLevel: Int,

    val handlernames:String?,
    val handlerids: String,
    val status: String?
)
