/*
 * One time window from beginTime to endTime; only enable is mutable.
 */
package com.brireno.oneapp.net.data.sign

data class SignSettingListData(val beginTime: String, val endTime: String, var enable: Boolean, val id: String)
