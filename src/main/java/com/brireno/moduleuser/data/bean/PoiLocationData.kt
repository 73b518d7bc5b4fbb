/*
 * Holds two Double values, named a and b, as one data object.
 */
package com.brireno.moduleuser.data.bean

data class PoiLocationData(
        var a: Double,
        var b:Double
)
