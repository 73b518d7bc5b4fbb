/*
 * Holds a city, its count and an optional, replaceable project list, shown in a picker by city
 * name.
 */
package com.brireno.moduletravel.net.data.manager

import com.contrarywind.interfaces.IPickerViewData

data class ManagerData(
        val city: String,
        val count: Int,
        var projects: MutableList<ProjectData>?
) : IPickerViewData {
    override fun getPickerViewText(): String {
        return city
    }
}
