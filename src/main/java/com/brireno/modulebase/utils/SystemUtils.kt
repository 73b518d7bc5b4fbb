/*
 * Reads the device brand, model, system version and ROM type, and passes version lookups on to
 * AppUtils.
 */
package com.brireno.modulebase.utils

import android.content.Context
import android.os.Build
import java.util.UUID
import com.brireno.modulebase.utils.rom.ROM
import com.brireno.modulebase.utils.rom.RomIdentifier

object SystemUtils {

    val deviceBrand: String
        get() = Build.BRAND ?: ""

    val systemModel: String
        get() = Build.MODEL ?: ""

    fun getSystemVersion(): String = Build.VERSION.RELEASE ?: ""

    fun getRom(): ROM = RomIdentifier.getRom()

    /**
     * Decided by the ROM that RomIdentifier detects, not by Build.BRAND.
     */
    fun isBrandHuawei(): Boolean = getRom() == ROM.EMUI

    fun isBrandXiaoMi(): Boolean = getRom() == ROM.MIUI

    /**
     * A stable id of this device, made from its build fields (apps may not read the IMEI).
     */
    fun getIMEI(): String {
        // A name-based UUID over brand, model and build fingerprint. The same inputs always give
        // the same id, so devices that share all three share it.
        return UUID.nameUUIDFromBytes("${Build.BRAND}/${Build.MODEL}/${Build.FINGERPRINT}".toByteArray()).toString()
    }

    fun getAppVersionName(context: Context): String = AppUtils.getAppVersionName(context)

    fun getAppVersionCode(context: Context): Long = AppUtils.getAppVersionCode(context)
}
