/*
 * Shows one row of home-screen data as a time label and three metrics, each split into a formatted
 * number and a unit. setData takes the first row of NewHomeHotData as a map keyed by column name
 * and looks up four column names from data.columns at positions 0 to 3. Each metric goes through
 * bindMetric, which picks a unit suffix, strips it, and formats the rest through
 * formatNumberTrimmed and formatNumber. Missing or empty values become "--" and render as "--".
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.module.command.LayoutIds
import app.module.command.ViewIds
import app.format.NumberFormats
import com.brireno.modulebase.view.NumberTextView
import com.brireno.modulecommand.net.data.NewHomeHotData
import java.text.NumberFormat

class HomeCommandView(context: Context) : LinearLayout(context) {
    init {
        // The inflated root is added as this view's only child, so every findViewById in setData
        // searches it.
        addView(LayoutInflater.from(context).inflate(LayoutIds.layout_home_command_view, this, false))
    }


    /**
     * The result always has exactly two fraction digits in the default locale, so "1234.5" becomes
     * "1,234.50" under an English locale. Text that does not parse as a double, such as "--",
     * returns "--".
     */
    private fun formatNumber(s: String): String {
        val mFormat = NumberFormat.getNumberInstance()
        mFormat.maximumFractionDigits = 2
        mFormat.minimumFractionDigits = 2
        return try {
            mFormat.format(s.toDouble())
        } catch (e: NumberFormatException) {
            "--"
        }
    }


    /**
     * 去掉字符串后i个字符转为数字
     * */
    private fun formatNumberTrimmed(s: String, i: Int): String {
        // If i is larger than the length, subSequence throws and the result is "--". For example,
        // "12.5%" with i = 1 becomes "12.5" and then "12.50".
        return try {
            formatNumber(s.subSequence(0, s.length - i).toString())
        } catch (e: Exception) {
            "--"
        }
    }

    private fun bindMetric(
        title: String,
        value: String,
        unit: String,
        describe: TextView,
        originTv: NumberTextView,
        unitTv: TextView
    ) {
        describe.text = title
        // The suffix is always taken from the end of the text, even when the "%" or "亿" appears
        // elsewhere. For example, "3.2亿" shows "3.20" with unit "亿", and "560万元" shows "560.00"
        // with unit "万元". The unit argument is not read here.
        if (value.contains("%") || value.contains("亿")) {
            originTv.text = formatNumberTrimmed(value, 1)
            unitTv.text = value.subSequence(value.length - 1, value.length)
        } else if (value.contains("万元")) {
            originTv.text = formatNumberTrimmed(value, 2)
            unitTv.text = value.subSequence(value.length - 2, value.length)

        } else {
            originTv.text = formatNumberTrimmed(value, 0)
            unitTv.text = ""
        }

    }

    fun setData(data: NewHomeHotData) {

        val impl = NumberFormats
        val leftData = impl.getStringAt(data.columns, 1)
        // With null or empty rows, every lookup misses, so the time shows "暂无数据" and all three
        // metrics show "--".
        val rowMap = if (data.rows.isNullOrEmpty()) emptyMap<String, String>() else data.rows[0]
        findViewById<TextView>(ViewIds.timeTv).text = rowMap[impl.getStringAt(data.columns, 0)] ?: "暂无数据"

        val leftTitle = leftData
        // A "--" value takes the last branch of bindMetric: trimming 0 characters leaves "--",
        // which fails to parse and displays "--" with an empty unit.
        val leftValue = rowMap[leftData]?.takeIf{it.isNotEmpty()}?:"--"
        val leftUnit = ""

        bindMetric(leftTitle, leftValue, leftUnit, findViewById(ViewIds.titleTv), findViewById(ViewIds.leftTv), findViewById(ViewIds.leftUnit))


        val rightData1 = impl.getStringAt(data.columns, 2)
        val rightData1Value = rowMap[rightData1].takeIf { !it.isNullOrEmpty() } ?: "--"
        // This fallback is passed as bindMetric's unit argument, but the shown unit always comes
        // from the value's own suffix.
        val unit = data.unit ?: "--"
        bindMetric( rightData1, rightData1Value, unit, findViewById(ViewIds.rightDescribe1), findViewById(ViewIds.rightTv1), findViewById(ViewIds.rightUnit1))

        val rightData2 = impl.getStringAt(data.columns, 3)
        val rightData2Value = rowMap[rightData2].takeIf { !it.isNullOrEmpty() } ?: "--"
        bindMetric( rightData2, rightData2Value, unit, findViewById(ViewIds.rightDescribe2), findViewById(ViewIds.rightTv2), findViewById(ViewIds.rightUnit2))

    }
}
