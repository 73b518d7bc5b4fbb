/*
 * A label and value option that a picker wheel can show through IPickerViewData.
 */
package com.brireno.oneapp.net.data.feedback

import com.contrarywind.interfaces.IPickerViewData

data class SystemChildData(
    val label: String?,
    val value: String?
) : IPickerViewData {
    /**
     * A null label shows as "--", so the row is never blank.
     */
    override fun getPickerViewText(): String ="${label ?: "--"}"
}
