package com.brireno.modulecommand.chart.formatter

import com.github.mikephil.charting.formatter.ValueFormatter

class TruncatedLabelFormatter(private val labels: List<String>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        // The axis value is truncated toward zero to a list index; indices outside the list give "".
        var result = labels.getOrNull(value.toInt()) ?: return ""
        if (result.length >= 4) {
            result = result.subSequence(0, 4).toString() + "..."
        }
        return result
    }
}
