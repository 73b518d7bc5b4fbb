/*
 * Groups a current-time string with two nullable lists of LocationData and AutomaticData entries.
 */
package com.brireno.moduleuser.data.bean

import com.brireno.moduleuser.data.bean.signin.LocationData

data class SignInSettingData (
        val curTime:String,
        val locations:List<LocationData>?,
        val autoSignInInfos:List<AutomaticData>?
)
