/*
 * Holds four string fields: node value, number, creator and creation time.
 */
package com.brireno.moduleuser.data.bean

data class ProcessData(
        var nodevalue :String,
        var number:String,
        var creator:String,
        var createtime:String
)
