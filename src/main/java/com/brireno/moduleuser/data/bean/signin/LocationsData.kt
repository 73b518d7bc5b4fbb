package com.brireno.moduleuser.data.bean.signin

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 考勤点位 (table LocationsData of UserDatabase). offset is the allowed radius in metres; lat and
 * lng can be reassigned.
 */
@Entity
data class LocationsData(
    @PrimaryKey val id: String,
    val bu: String?,
    val title: String?,
    val address: String?,
    var lat: Double,
    var lng: Double,
    val offset: Int
)
