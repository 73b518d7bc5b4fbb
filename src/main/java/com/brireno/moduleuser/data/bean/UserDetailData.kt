/*
 * Holds profile strings where only phone may be null, and isFocus defaults to false when omitted;
 * generated equality and copy include every field.
 */
package com.brireno.moduleuser.data.bean

data class UserDetailData(
    var faceUrl:String,
    var email:String,
    var id:String,
    var nick:String,
    var phone:String?,
    var username:String,
    var job:String,
    var dept:String,
    var collectorId:String,
    var isFocus:Boolean=false
)
