/*
 * Groups five mutable strings and one mutable Boolean, ifOutSide, for a single record.
 */
package com.brireno.moduleuser.data.bean

data class SignRecordListData(
    var workDate:String,
    var signTime:String,
    var title:String,
    var address:String,
    var ifOutSide:Boolean,
    var remark:String
)
