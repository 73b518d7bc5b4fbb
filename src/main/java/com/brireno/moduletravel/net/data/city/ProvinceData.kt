/*
 * Holds one province, with its cities nested as a list of CityData.
 */
package com.brireno.moduletravel.net.data.city

data class ProvinceData(
    val provinceName: String,
    val provinceCode: String,
    val id: String,
    val level: String,
    val code: String,
    val city: List<CityData>
)
