/*
 * Declares three plain enum constants with no fields or methods.
 */
package com.brireno.modulebase

enum class BaseEnum {
    ShowUpDateApp,
    ShowSign,
    ShowFrozen,
}
