/*
 * Wraps one mutable Boolean setting, pushAble, in its own data class.
 */
package com.brireno.oneapp.net.data

data class SettingBean(
    var pushAble: Boolean
)
