/*
 * Holds a titled address with its latitude and longitude as Doubles.
 */
package com.brireno.moduleuser.data.bean

data class SignInBean(
        var title :String,
        var address :String,
        var latitude :Double,
        var longitude :Double
)
