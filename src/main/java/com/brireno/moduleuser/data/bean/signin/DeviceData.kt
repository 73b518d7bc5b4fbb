/*
 * Pairs a device id and sign time with a user code.
 */
package com.brireno.moduleuser.data.bean.signin

data class  DeviceData(
        val deviceId: String,
        val signTime: String,
        val userCode: String,
        val id: String?=null
)
