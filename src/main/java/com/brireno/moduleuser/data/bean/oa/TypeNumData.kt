/*
 * Immutable value pairing a handleType and name with an integer count.
 */
package com.brireno.moduleuser.data.bean.oa

data class TypeNumData(
    val handleType: String,
    val name: String,
    val count: Int
)
