/*
 * Holds a titled address with mutable lat and lng and an offset.
 */
package com.brireno.moduleuser.data.bean.signin

data class LocationData(
        val locationType: String,
        val title: String,
        val address: String,
        var lat: Double,
        var lng: Double,
        val offset: Int
)
