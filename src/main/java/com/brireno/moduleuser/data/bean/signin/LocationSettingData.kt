package com.brireno.moduleuser.data.bean.signin

// 签到地址
data class LocationSettingData(
    val curTime: String?,
    val sign: String,
    val loc: List<LocationsData>?
)
