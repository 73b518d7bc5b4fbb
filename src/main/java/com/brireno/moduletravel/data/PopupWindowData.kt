package com.brireno.moduletravel.data

/**
 * Only isCheck is mutable. Equality includes it, so toggling it changes equals and hashCode.
 */
data class PopupWindowData(
    val name: String,//名称
    val code: String, //Code
    val parentCode:String,//上级Code
    var isCheck:Boolean//选中状态

)
