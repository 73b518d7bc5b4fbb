/*
 * Shadows libcore's numeric-address parser so that only IP literals count as numeric. Brackets
 * around IPv6 are removed, a dotted quad or any string containing a colon goes to
 * InetAddress.getByName, and every other name yields null without a lookup.
 */
package com.brireno.oneapp.host

import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Robolectric answers InetAddressUtils.parseNumericAddressNoThrow by resolving the name, so any host
 * name that resolves counts as a numeric address (android.net.InetAddresses.isNumericAddress). As on
 * Android, only an IP literal is numeric here: the Aliyun OSS SDK chooses its request form by it.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false, minSdk = 29)
class ShadowInetAddressLiteral {
    companion object {
        private val IPV4 = Regex("\\d{1,3}(\\.\\d{1,3}){3}")

        @JvmStatic
        @Implementation
        fun parseNumericAddressNoThrow(address: String?): InetAddress? {
            // A null address returns null before any parsing.
            val literal = address?.removePrefix("[")?.removeSuffix("]") ?: return null
            return if (IPV4.matches(literal) || literal.contains(':')) InetAddress.getByName(literal) else null
        }
    }
}
