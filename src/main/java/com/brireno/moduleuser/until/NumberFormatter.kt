package com.brireno.moduleuser.until

import java.text.NumberFormat
import java.util.Locale

object NumberFormatter {
    //格式化金额 小数点保留两位 超过千万用亿做单位 不够用万做单位
    fun formatAmount(amountStr: String): String {
        // "N/A" and any unparsable text both give "--".
        if (amountStr == "N/A") return "--"
        return try {
            val format = NumberFormat.getNumberInstance()
            format.maximumFractionDigits = 2
            val amount = amountStr.toFloat()

            // The switch happens at 10,000,000 but the divisor is 100,000,000. For example,
            // 50,000,000 gives "0.5" and 25,000 gives "2.5".
            if (amount >= 10000000) {
                //单位亿
                format.format(amount / 100000000)
            } else {
                //单位万
                format.format(amount / 10000)
            }
        } catch (e: NumberFormatException) {
            "--"
        }
    }

    //获取金额单位
    fun getAmountUnit(amountStr: String): String {
        if (amountStr == "N/A") return ""
        return try {
            val amount = amountStr.toFloat()
            // This must use the same threshold as formatAmount so the unit matches the number.
            if (amount >= 10000000) {
                //单位亿
                "亿"
            } else {
                //单位万
                "万元"
            }
        } catch (e: NumberFormatException) {
            ""
        }
    }

    //格式化百分比
    fun parsePercent(percentStr: String): Float {
        if (percentStr == "N/A") return 0F
        return try {
            val format = NumberFormat.getNumberInstance(Locale.CHINA)
            format.maximumFractionDigits = 2
            val percent = percentStr.toFloat()
            // Scales to a percentage, rounds to two decimals through a fixed-locale format and
            // parses back without its grouping commas. For example, "0.1234" gives 12.34.
            format.format(percent * 100).replace(",", "").toFloat()
        } catch (e: NumberFormatException) {
            0F
        }
    }

}
