/*
 * A system entry offered in a picker, where the wheel shows sysName.
 */
package com.brireno.oneapp.net.data.feedback

import com.contrarywind.interfaces.IPickerViewData

data class SystemData(
    val id: String?,
    val sysName: String?,
    val enable: Int?
) : IPickerViewData {
    /**
     * A null sysName gives an empty row, unlike the "--" used by the label-based types.
     */
    override fun getPickerViewText(): String = sysName ?: ""
}
