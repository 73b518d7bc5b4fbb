/*
 * A picker option that carries nested child options besides its own label and value, with all
 * three nullable.
 */
package com.brireno.oneapp.net.data.feedback

import com.contrarywind.interfaces.IPickerViewData

data class SystemDataV2(
    val children: List<SystemChildData>?,
    val label: String?,
    val value: String?
) : IPickerViewData {
    /**
     * A null label shows as "--", the same as in SystemChildData.
     */
    override fun getPickerViewText(): String ="${label ?: "--"}"
}
