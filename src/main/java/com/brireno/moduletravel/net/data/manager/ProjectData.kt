/*
 * A project id and name offered as a picker item, shown by name.
 */
package com.brireno.moduletravel.net.data.manager

import com.contrarywind.interfaces.IPickerViewData

data class ProjectData(
        val id: String,
        val name: String
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return name
    }
}
