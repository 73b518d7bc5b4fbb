/*
 * Holds mutable selection values, each defaulted, so one can be created empty and edited in place.
 */
package com.brireno.moduleuser.data.bean.oa

/**
 * Not a data class, so equality is by identity and copy() is unavailable.
 */
class OaBean(
    var type: String? = null,
    var typeCheck: Int = 0,
    var handleType: Int = 0,
    var sequenceTypeStr: String = "down",
    var emergencyStr: String = "全部",
    var emergencyInt: Int? = null,
    var emergencyCheck: Int = 0,
    var key: String? = ""
)
