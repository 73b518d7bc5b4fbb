/*
 * Formats numbers for display with thousands grouping, usually to two decimals and in one case to
 * one. formatAmount scales large values to units of ten thousand or a hundred million, and
 * unitName returns the matching unit word for the same input, so the two are meant to be called
 * with the same number. Zero mostly gives a bare "0", and missing values give "0" or "--"
 * depending on the method.
 */
package app.util

import java.text.DecimalFormat
import java.text.NumberFormat
import kotlin.math.abs

object NumberFormatter {
    val instance: NumberFormatter
        get() = this

    /**
     * A null input, or a zero Float or Double, gives "0", and exactly 100.0 gives "100". Other
     * values get two fixed decimals, so 1234.5 gives "1,234.50".
     */
    fun formatNumber(d: Any?): String{
        try {
            if (d==null||(d is Float && d==0f )|| (d is Double && d==0.0)){
                   return "0"
            }else if(d==100.0){
                return "100"
            }
        } catch (e: Exception) {
            return "0"
        }
        val bd = DecimalFormat(",###.##")
        bd.maximumFractionDigits = 2
        bd.minimumFractionDigits = 2
       return bd.format(d)
    }

    /**
     * Non-Double input makes the cast throw, and that exception is swallowed so formatting still
     * runs. For example, 1234567 gives "1,234,567".
     */
    fun formatInteger(number: Any): String{
        try {
            if ((number as Double) == 0.0) {
                return "0"
            }
        } catch (e: Exception) {
        }
        return DecimalFormat(",###").format(number)
    }

    fun formatAsInteger(number: Any) = formatInteger(number)

    fun formatOneDecimal(d: Any?): String {
        try {
            if (d == null || (d as Double) == 0.0) {
                return "0"
            }
        } catch (e: Exception) {
            return "0"
        }
        // Uses the default locale's grouping and separators. In a US locale, 1234.56 gives
        // "1,234.6".
        val bd = NumberFormat.getNumberInstance()
        bd.maximumFractionDigits = 1
        bd.minimumFractionDigits = 1
        return bd.format((d as Number).toDouble())
    }

    /**
     * The input is treated as a fraction, so 0.1234 gives "12.34%" and null gives "--".
     */
    fun formatPercent(d: Double?): String {
        d?.let {
            return formatNumber(d * 100) + "%"
        }
        return "--"
    }

    /**
     * At or above a hundred million, the value is divided by 1e8; at or above ten thousand, by
     * 1e4. For example, 123456789 gives "1.23" and 25000 gives "2.50". Smaller values are kept as
     * they are.
     */
    fun formatAmount(d: Double): String {
        try {
            if (d == 0.0) {
                return "0"
            } else {
                val bd = DecimalFormat(",###.##")
                bd.maximumFractionDigits = 2
                bd.minimumFractionDigits = 2
                return when {
                    abs(d) >= 100000000 -> bd.format(d / 100000000)
                    abs(d) >= 10000 && abs(d) < 100000000 -> bd.format(d / 10000)
                    else -> bd.format(d)
                }
            }
        } catch (e: NumberFormatException) {
            return "--"
        }

    }

    //保留2位小数
    fun formatString(number: String): String {
        // No minimum is set, so "3" stays "3", and text that is not a number is returned
        // unchanged.
        val bd = NumberFormat.getNumberInstance()
        bd.maximumFractionDigits = 2
        return try {
            bd.format(number.toDouble())
        } catch (e: NumberFormatException) {
            number
        }
    }

    /**
     *  判断返回单位
     * */
    fun unitName(d: Double): String {
        try {
            if (d == 0.0) {
                return "万"
            }
            return when {
                abs(d) >= 100000000 -> "亿"
                abs(d) >= 10000 && abs(d) < 100000000 -> "万"
                else -> "元"
            }
        } catch (e: NumberFormatException) {
            return ""
        }
    }

    /**
     *  根据换算单位来进行格式化
     * */

    fun formatWithUnit(d: Double?, unit: Int): String {
        d?.let {
            try {
                if (it == 0.0) {
                    return "0"
                }
                val bd = DecimalFormat(",###.##")
                bd.maximumFractionDigits = 2
                bd.minimumFractionDigits = 2
                return bd.format(d / unit)
            } catch (e: NumberFormatException) {
                return "--"
            }
        }
        return "--"
    }
}
