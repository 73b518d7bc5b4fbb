/*
 * Holds id, path and name strings plus a group flag, with checkcount defaulting to zero.
 */
package com.brireno.moduleuser.data.bean

data class UserAddressData(
    var id:String,
    var pathName:String,
    var pathId:String,
    var name:String,
    var isDeptGroup:Boolean,
    var checkcount:Int=0
)
