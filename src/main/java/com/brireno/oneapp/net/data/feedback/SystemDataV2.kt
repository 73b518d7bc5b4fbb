package com.brireno.oneapp.net.data.feedback

import c.d.b.a

data class SystemDataV2(
    val children: List<SystemChildData>?,
    val label: String?,
    val value: String?
) : a {
    /**
     * A null label shows as "--"; children never affect this text.
     */
    override fun getPickerViewText(): String ="${label ?: "--"}"
}
