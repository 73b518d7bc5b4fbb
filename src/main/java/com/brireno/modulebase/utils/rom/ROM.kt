/*
 * The ROM families RomIdentifier can tell apart; every other brand falls into Other.
 */
package com.brireno.modulebase.utils.rom

enum class ROM {
    EMUI, MIUI, Other
}
