/*
 * Turns the string and float values of index data into display text and scaled numbers: thousands
 * grouping, percent conversion, and scaling by ten thousand or one hundred million. Each method
 * parses its own input and returns a fixed fallback such as "0", "--", "" or 0f instead of
 * throwing on unparsable text. Formatters are built inside each call, so no formatter state is
 * shared between calls. formatMoney and getMoneyUnit use the same thresholds, so a value and its
 * unit agree when both get the same string.
 */
package app.format

import com.brireno.modulecommand.net.data.completion.IndexOtherData

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

/**
 * 数字格式化工具类
 */
object NumberFormats {
    /**
     * Returns the object itself, so NumberFormats.instance and NumberFormats name the same
     * singleton.
     */
    val instance: NumberFormats
        get() = this

    /**
     * 格式化为千分位数字
     * 将数字格式化为带有千分位分隔符的字符串
     *
     * @param value 要格式化的数字
     * @return 格式化后的字符串，从千分位开始分隔，如 1,234,567.89
     */
    @JvmStatic
    fun formatThousands(value: Float): String {
        //创建格式化器，从千分位开始分隔
        val format = DecimalFormat(",###.##")
        //格式化数字并返回结果
        return format.format(value)
    }

    /**
     * 安全获取指定索引的数值
     * 从数据列表中获取指定索引的数值，处理空列表和异常情况
     *
     * @param list 数据列表
     * @param index 要获取的索引
     * @return 数值字符串，如果列表为空、索引越界或数值为N/A则返回"0"
     */
    fun getValueAt(list: List<IndexOtherData>?, index: Int): String {
        // Stays "0" unless a non-empty list has an element at index whose val is not "N/A". A
        // negative or too-large index throws IndexOutOfBoundsException, which is caught and leaves
        // "0"; for example, index 2 on a two-element list gives "0".
        var result = "0"
        try {
            //检查列表是否为空且指定索引的数据是否有效
            if (!list.isNullOrEmpty() && list[index].`val` != "N/A") {
                result = list[index].`val`
            }
        } catch (_: IndexOutOfBoundsException) {
            //索引越界时返回默认值"0"
        } catch (_: NumberFormatException) {
            //数字格式异常时返回默认值"0"
        }
        return result
    }

    /**
     * 安全获取指定索引的标题
     * 从数据列表中获取指定索引的标题，处理空列表和异常情况
     *
     * @param list 数据列表
     * @param index 要获取的索引
     * @return 标题字符串，如果索引越界则返回"--"
     */
    fun getTitleAt(list: List<IndexOtherData>?, index: Int): String {
        var result = "--"
        return try {
            // Null or empty lists keep "--", and an out-of-range index falls into the catch with
            // the same "--". getUnitAt below follows this pattern but reads indexUnit.
            if (!list.isNullOrEmpty()) {
                result = list[index].title
            }
            result
        } catch (_: IndexOutOfBoundsException) {
            //索引越界时返回默认值"--"
            result
        }
    }

    /**
     * 安全获取指定索引的单位
     * 从数据列表中获取指定索引的单位，处理空列表和异常情况
     *
     * @param list 数据列表
     * @param index 要获取的索引
     * @return 单位字符串，如果索引越界则返回"--"
     */
    fun getUnitAt(list: List<IndexOtherData>?, index: Int): String {
        var result = "--"
        return try {
            if (!list.isNullOrEmpty()) {
                result = list[index].indexUnit
            }
            result
        } catch (_: IndexOutOfBoundsException) {
            //索引越界时返回默认值"--"
            result
        }
    }

    /**
     * 安全返回列表，如果为 null 则返回空列表
     * 避免 null 检查的样板代码
     *
     * @param list 可能为 null 的列表
     * @return 非 null 的列表（如果传入 null 则返回空列表）
     */
    fun orEmptyList(list: List<IndexOtherData>?): List<IndexOtherData> {
        // A null list becomes a new empty mutable list, while a non-null list is returned as the
        // same instance.
        return list ?: mutableListOf()
    }

    /**
     * 格式化百分比
     * 将小数格式的百分比转换为百分数格式，保留两位小数
     *
     * @param percentValue 小数格式的百分比字符串，如 "0.1234"
     * @return 百分比格式字符串，如 "12.34"，如果解析失败则返回"--"
     */
    fun formatPercent(percentValue: String): String {
        //创建数字格式化器
        val numberFormat = NumberFormat.getNumberInstance(Locale.CHINA)
        //设置小数位数
        numberFormat.maximumFractionDigits = 2
        // Fixing both fraction bounds at 2 always prints two decimals: "0.5" becomes "50.00" and
        // "0.1234" becomes "12.34". Unparsable text stays "--".
        numberFormat.minimumFractionDigits = 2
        var result = "--"
        try {
            //将小数乘以100并格式化，去除千分位分隔符
            result = numberFormat.format(percentValue.toFloat() * 100).toString().replace(",", "")
        } catch (_: NumberFormatException) {
            result = "--"
        }
        return result
    }

    /**
     * 解析百分比
     * 将小数格式的百分比转换为百分数浮点值，保留两位小数
     *
     * @param percentValue 小数格式的百分比字符串，如 "0.1234"
     * @return 百分比浮点值，如 12.34，如果解析失败则返回0
     */
    fun parsePercent(percentValue: String): Float {
        //创建数字格式化器
        val numberFormat = NumberFormat.getNumberInstance(Locale.CHINA)
        //设置小数位数
        numberFormat.maximumFractionDigits = 2
        // Same scaling as formatPercent, but grouping commas are stripped before toFloat so the
        // rounded text parses back. For example, "12.5" gives 1250f rather than failing on
        // "1,250.00".
        numberFormat.minimumFractionDigits = 2
        var result = 0f
        try {
            //将小数乘以100并格式化，去除千分位分隔符后转为浮点数
            result =
                numberFormat.format(percentValue.toFloat() * 100).toString().replace(",", "").toFloat()
        } catch (_: NumberFormatException) {
            result = 0f
        }
        return result
    }

    /**
     * 格式化为紧凑数字
     * 超过1万的数字转换为以万为单位的格式
     *
     * @param value 要格式化的字符串数值
     * @return 格式化后的数字字符串，如 "1.23"，如果值为N/A或解析失败则返回"--"
     */
    fun formatCompact(value: String): String {
        //处理特殊值N/A
        if (value == "N/A") return "--"
        try {
            //创建数字格式化器
            val numberFormat = NumberFormat.getNumberInstance(Locale.CHINA)
            //设置小数位数
            numberFormat.maximumFractionDigits = 2
            numberFormat.minimumFractionDigits = 2
            //将字符串解析为浮点数
            val floatValue = value.toFloat()
            //转换为紧凑格式：超过1万则转换为万为单位
            var result: String
            // The cut-off is strictly greater than 10000, so 10000 itself stays unscaled. "12345"
            // gives "1.23" and "500" gives "500.00", and grouping commas are kept, so "9999"
            // prints as "9,999.00".
            if (abs(floatValue) > 10000) {
                result = numberFormat.format(floatValue / 10000).toString()
            } else {
                result = numberFormat.format(floatValue).toString()

            }
            return result
        } catch (_: NumberFormatException) {
            return "--"
        }
    }


    /**
     * 获取面积单位
     * 根据数值大小返回相应的面积单位
     *
     * @param value 数值字符串
     * @return 面积单位，如"万平方米"或"平方米"
     */
    fun getAreaUnit(value: String): String {
        return try {
            val floatValue = value.toFloat()
            // Uses >= 10000, so "10000" is labelled in ten-thousand square metres. Unparsable
            // input gives an empty string.
            if (abs(floatValue) >= 10000) "万平方米" else "平方米"
        } catch (e: NumberFormatException) {
            ""
        }
    }

    /**
     * 转换为万元值
     * 将数值转换为万元单位的浮点数
     *
     * @param value 数值字符串
     * @return 万元单位的浮点值，保留两位小数
     */
    fun toWanValue(value: String): Float {
        //创建数字格式化器
        val numberFormat = NumberFormat.getNumberInstance()
        // Default-locale formatter with at most two decimals. "123456" scales to 12.3456, prints
        // as 12.35 and parses back as 12.35f once commas are removed.
        numberFormat.maximumFractionDigits = 2
        var result = 0f
        try {
            //将数值转换为万元单位并格式化
            result =
                numberFormat.format(value.toFloat() / 10000).toString().replace(",", "").toFloat()
        } catch (_: NumberFormatException) {
            result = 0f
        }
        return result
    }

    /**
     * 转换金额单位
     * 根据isMoney和isArea标志将数值转换为相应的单位
     *
     * @param isMoney 是否为金额类型
     * @param isArea 是否为面积
     * @param value 数值字符串
     * @return 转换后的浮点值，保留两位小数
     */
    fun convertAmount(isMoney: Boolean, isArea: Boolean, value: String): Float {
        //创建数字格式化器
        val numberFormat = NumberFormat.getNumberInstance()
        numberFormat.maximumFractionDigits = 2
        var result = 0f
        try {
            // The divisor depends on the flag pair. Money without area divides by 100000000
            // ("250000000" gives 2.5), money with area by 10000, area alone keeps the value, and
            // neither flag divides by 10000.
            if (isMoney) {
                //非面积除以1亿，面积除以1万
                result = numberFormat.format(
                    value.toFloat() / (if (!isArea) 100000000 else 10000)
                ).toString().replace(",", "").toFloat()
            } else {
                //面积保持原值，非面积除以1万
                result = numberFormat.format(value.toFloat() / (if (isArea) 1 else 10000))
                    .toString().replace(",", "").toFloat()
            }
        } catch (_: NumberFormatException) {
            result = 0f
        }
        return result
    }

    /**
     * 格式化金额
     * 将数值格式化为带单位的金额字符串，保留两位小数
     *
     * @param value 要格式化的字符串数值
     * @return 格式化后的金额字符串，如 "1.23"，如果值为N/A、--或解析失败则返回"--"
     */
    fun formatMoney(value: String): String {
        var result = "--"
        //处理特殊值N/A和--
        if (value == "N/A" || value == "--") return result
        try {
            //创建数字格式化器
            val numberFormat = NumberFormat.getNumberInstance(Locale.CHINA)
            //设置小数位数
            numberFormat.minimumFractionDigits = 2
            numberFormat.maximumFractionDigits = 2
            //将字符串解析为浮点数
            val floatValue = value.toFloat()
            //转换为带单位的格式：达到1千万则转换为亿为单位，达到1万则转换为万为单位
            return if (abs(floatValue) >= 10000000) {
                numberFormat.format(floatValue / 100000000).toString()
            } else if ((abs(floatValue) >= 10000) && (abs(floatValue) < 10000000)) {
                numberFormat.format(floatValue / 10000).toString()
            } else {
                numberFormat.format(floatValue).toString()
            }
        } catch (_: NumberFormatException) {
            return result
        }
    }

    /**
     * 获取金额单位
     * 根据金额大小返回相应的单位（亿、万、元）
     *
     * @param value 金额字符串
     * @return 金额单位，如"亿"、"万"或"元"
     */
    fun getMoneyUnit(value: String): String {
        return if (value == "N/A" || value == "--") {
            ""
        } else {
            try {
                val floatValue = value.toFloat()
                when {
                    // Thresholds mirror formatMoney, so "12345" pairs "1.23" with "万" and
                    // "50000000" pairs "0.50" with "亿". "N/A", "--" and unparsable text give an
                    // empty unit.
                    abs(floatValue) >= 10000000 -> "亿"
                    abs(floatValue) >= 10000 && abs(floatValue) < 10000000 -> "万"
                    else -> "元"
                }
            } catch (e: NumberFormatException) {
                ""
            }
        }
    }

    /**
     * 转换百分比
     * 将小数格式的百分比转换为百分数格式
     *
     * @param value 小数格式的百分比字符串
     * @return 百分比浮点值，保留两位小数
     */
    fun toPercentValue(value: String): Float {
        if (value == "N/A") return 0f
        try {
            //创建数字格式化器
            val numberFormat = NumberFormat.getNumberInstance()
            numberFormat.maximumFractionDigits = 2
            //将小数乘以100并格式化
            return numberFormat.format(value.toFloat() * 100).toFloat()
        } catch (_: NumberFormatException) {
            return 0f
        }
    }

    //最多保留两位小数，解析失败时返回原值
    fun formatTwoDecimals(value: String): String {
        //创建数字格式化器
        val numberFormat = NumberFormat.getNumberInstance()
        numberFormat.maximumFractionDigits = 2

        try {
            // Output keeps the locale's grouping, so "1234.567" becomes "1,234.57" where commas
            // group. Text that does not parse as a Double is returned unchanged.
            return numberFormat.format(value.toDouble())
        } catch (_: NumberFormatException) {
        }
        return value

    }


    /**
     * 获取单位标签
     * 根据isMoney标志返回相应的单位标签
     *
     * @param isMoney 是否为金额类型
     * @return 单位标签，"亿"或"万元"
     */
    fun getUnitLabel(isMoney: Boolean): String {
        // These labels match the convertAmount divisors when isArea is false: 100000000 for money
        // and 10000 otherwise.
        return if (isMoney) "亿" else "万元"
    }

    fun getStringAt(list: List<String>?, index: Int): String {
        // The size check covers too-large indexes, so those, like null or empty lists, give "--".
        if (!list.isNullOrEmpty() && list.size > index) {
            return list[index]
        } else {
            return "--"
        }

    }

    /**
     * The member toFloatOrZero(String?) and the extension String?.toFloatOrZero() would compile to
     * the same JVM signature, so this one gets a different JVM name. Kotlin callers still use
     * toFloatOrZero.
     */
    @JvmName("toFloatOrZeroOf")
    fun toFloatOrZero(value: String?): Float = value.toFloatOrZero()

    fun String?.toFloatOrZero(): Float {
        return try {
            // Null gives 0F, and any exception from parsing is caught, not only
            // NumberFormatException, also giving 0F.
            this?.toFloat() ?: 0F
        } catch (_: Exception) {
            0F
        }
    }

}
