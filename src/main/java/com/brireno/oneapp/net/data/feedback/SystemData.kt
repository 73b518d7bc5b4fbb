package com.brireno.oneapp.net.data.feedback

import c.d.b.a

data class SystemData(
    val id: String?,
    val sysName: String?,
    val enable: Int?
) : a {
    /**
     * A null sysName yields an empty string rather than "--".
     */
    override fun getPickerViewText(): String = sysName ?: ""
}
