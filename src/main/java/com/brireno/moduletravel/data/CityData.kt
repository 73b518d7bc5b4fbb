/*
 * Pairs a city code with its name; the picker displays the name.
 */
package com.brireno.moduletravel.data

data class CityData(
    val cityCode: String,
    val cityName: String
) : com.contrarywind.interfaces.IPickerViewData {
    override fun getPickerViewText(): String {
        return cityName
    }
}
