/*
 * Formats a chart value as NumberFormatter's text with the suffix appended; for example, with "%"
 * the number is followed by a percent sign.
 */
package com.brireno.moduleprojecttracker.widget

import app.util.NumberFormatter
import com.github.mikephil.charting.formatter.ValueFormatter

class SuffixValueFormatter(private val suffix: String) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val number = NumberFormatter.formatNumber(value);
        return "$number$suffix"
    }
}
