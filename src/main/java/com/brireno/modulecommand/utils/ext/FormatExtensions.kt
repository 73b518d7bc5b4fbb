/*
 * Thin String extensions that pass the receiver straight to NumberFormats and add no checks of
 * their own.
 */
package com.brireno.modulecommand.utils.ext

import app.format.NumberFormats

/**
 * Alert values as the home carousel shows them: money with its own unit, percentages scaled by
 * 100.
 */
fun String.formatValue(): String = NumberFormats.formatMoney(this)

fun String.formatUnit(): String = NumberFormats.getMoneyUnit(this)

fun String.formatPercent(): Float = NumberFormats.toPercentValue(this)
