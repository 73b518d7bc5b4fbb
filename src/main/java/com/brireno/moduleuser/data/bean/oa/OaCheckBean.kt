/*
 * Holds the same eight mutable, defaulted fields as OaBean, but as a separate type that cannot be
 * passed where OaBean is expected.
 */
package com.brireno.moduleuser.data.bean.oa

class OaCheckBean(
    var type: String? = null,
    var typeCheck: Int = 0,
    var handleType: Int = 0,
    var sequenceTypeStr: String = "down",
    var emergencyStr: String = "全部",
    var emergencyInt: Int? = null,
    var emergencyCheck: Int = 0,
    var key: String? = ""
)
