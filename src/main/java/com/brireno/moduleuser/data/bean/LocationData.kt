/*
 * Location record with type, title and address; only lat and lng are reassignable vars.
 */
package com.brireno.moduleuser.data.bean

data class LocationData(val locationType: String,
                        val title: String,
                        val address: String,
                        var lat: Double,
                        var lng: Double,
                        val offset: Int) {
}
