/*
 * Picks a ROM from lowercase substring matches on Build.BRAND and Build.MANUFACTURER, checking the
 * EMUI brands before the MIUI ones, so the first match wins.
 */
package com.brireno.modulebase.utils.rom

import android.content.Context
import android.os.Build

/**
 * Tells the phone's system ROM from its brand.
 */
object RomIdentifier {

    class RomInfo(val rom: ROM, val version: String?)

    fun getRom(): ROM {
        val brand = Build.BRAND?.lowercase() ?: ""
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        return when {
            brand.contains("huawei") || brand.contains("honor") || manufacturer.contains("huawei") -> ROM.EMUI
            brand.contains("xiaomi") || brand.contains("redmi") || manufacturer.contains("xiaomi") -> ROM.MIUI
            else -> ROM.Other
        }
    }

    fun getRomInfo(context: Context): RomInfo? {
        // The version is Build.DISPLAY as the system reports it.
        return RomInfo(getRom(), Build.DISPLAY)
    }
}
