package com.brireno.modulebase.net

/**
 * deviceId may be null; deviceType is "1" unless passed.
 */
data class DeviceInfo(
        var os: String, // 操作系统名称
        var osVersion: String, // 操作系统版本
        var deviceId: String?, // 设备id号
        var version: String, // 软件版本名
        var versionCode: Long, // 软件版本码
        var deviceMode: String, // 机型
        var deviceType: String = "1"
)
