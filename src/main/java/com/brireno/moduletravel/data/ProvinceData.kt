/*
 * Holds a province with its cities; the picker shows the province name.
 */
package com.brireno.moduletravel.data

data class ProvinceData(
    val provinceName: String,
    val provinceCode: String,
    val citys: ArrayList<CityData>
) : com.contrarywind.interfaces.IPickerViewData {
    override fun getPickerViewText(): String {
        return provinceName
    }
}
