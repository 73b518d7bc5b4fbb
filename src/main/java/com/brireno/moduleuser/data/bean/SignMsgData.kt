/*
 * Holds a mutable time string together with a read-only list of LocationData entries.
 */
package com.brireno.moduleuser.data.bean

import com.brireno.moduleuser.data.bean.signin.LocationData

data class SignMsgData(
    var curTime:String,
    val locations:List<LocationData>
)
