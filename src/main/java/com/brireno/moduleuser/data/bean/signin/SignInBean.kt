/*
 * Sign-in record with the work date, punch times, place and coordinates. Both punch times may be
 * null, locationType defaults to "LBS" and remark defaults to null.
 */
package com.brireno.moduleuser.data.bean.signin

import androidx.annotation.Keep

@Keep
data class SignInBean(
    var workDate: String,
    var punchEffectTime: String?,
    var punchExceptionTime: String?,
    var type: String,
    var title: String,
    var address: String,
    var lat: Float,
    var lng: Float,
    var ifOutSide: String,
    var signTime: String,
    val locationType: String = "LBS",
    var remark: String? = null
)
