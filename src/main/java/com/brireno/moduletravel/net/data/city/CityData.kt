/*
 * Holds one city entry; ProvinceData lists these under its city field.
 */
package com.brireno.moduletravel.net.data.city

data class CityData(
    val cityName: String,
    val cityCode: String,
    val id: String,
    val level: String,
    val code: String
)
