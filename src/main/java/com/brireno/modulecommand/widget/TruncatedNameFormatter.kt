/*
 * Labels each whole x value with describeData.names at that index, shortening names over four
 * characters to four plus "...". Any label of four or more characters sets a 30 degree rotation on
 * the axis, which stays for later labels.
 */
package com.brireno.modulecommand.widget

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.ValueFormatter
import com.brireno.modulecommand.net.data.MixtureEntryData2

class  TruncatedNameFormatter(private val entry: MixtureEntryData2,private val  xAxis: XAxis) : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        return entry.describeData.names[value.toInt()]
            .let { name ->
                if (name.length > 4) "${name.substring(0, 4)}..." else name
            }
            .also {
                if (it.length >= 4) {
                    xAxis.setLabelRotationAngle(30f)
                }
            }
    }
}
