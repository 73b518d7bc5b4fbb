package com.brireno.oneapp.net.data.feedback

import c.d.b.a

data class SystemChildData(
    val label: String?,
    val value: String?
) : a {
    /**
     * A null label shows as "--"; an empty label stays empty.
     */
    override fun getPickerViewText(): String ="${label ?: "--"}"
}
