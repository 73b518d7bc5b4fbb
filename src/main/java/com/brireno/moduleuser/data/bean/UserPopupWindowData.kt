/*
 * Pairs a display name with a checked flag; both can be changed after the object is built.
 */
package com.brireno.moduleuser.data.bean

data class UserPopupWindowData(var name:String, var isCheck:Boolean)
