package com.brireno.moduleuser.data.bean

/**
 * Latitude precedes longitude here, so positional constructor calls must keep that order.
 */
data class UserLocationListData(
    var locationType: String, // 位置上传的类型
    var title: String,    //地址的名字
    var address: String,  //详细地址
    var lat: Double,// 纬度
    var lng: Double,// 经度
    var offset: Int       //距离当地点的精度
    )
