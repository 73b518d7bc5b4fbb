/*
 * Holds a titled entry with a check flag and an optional time and unit.
 */
package com.brireno.moduleuser.data.bean

data class PopupWindowBean (
    val title :String,
    var isCheck :Boolean=false,
    val time:Int = 0,
    val unit:String = ""
)
