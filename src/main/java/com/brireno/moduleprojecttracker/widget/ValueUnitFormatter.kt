/*
 * Shortens y-axis numbers with Chinese magnitude units, dividing by 10^8, 10^4 or 10^3 and letting
 * NumberFormatter write the result.
 */
package com.brireno.moduleprojecttracker.widget

import app.util.NumberFormatter
import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 数值格式化
 */
class ValueUnitFormatter : ValueFormatter()  {
    override fun getFormattedValue(value: Float): String {
        // Compares absolute values, so negatives scale too: -25000 becomes -2.5 followed by 万.
        return if(Math.abs(value) >= 100000000){
            NumberFormatter.instance.formatNumber(value/100000000) + "亿"
        }else if(Math.abs(value) >= 10000){
            NumberFormatter.instance.formatNumber(value/10000) + "万"
        }else if(Math.abs(value) >= 1000){
            NumberFormatter.instance.formatNumber(value/1000) + "千"
        }else{
            // Values below 1000 are cut toward zero, so 999.9 gives "999" and -5.7 gives "-5".
            value.toInt().toString()
        }
    }
}
