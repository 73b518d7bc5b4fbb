/*
 * Maps an axis value to a title by its whole-number index, so 2.7 reads titles[2]. An index out of
 * range gives an empty label, and titles of five or more characters become their first five
 * characters followed by "...".
 */
package com.brireno.moduleprojecttracker.widget

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 任何需要截取X轴标题的都可以使用这个类
 *
 */
class TruncatedTitleFormatter(private val titles: ArrayList<String>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val s = titles.getOrNull(value.toInt()) ?: return ""
        return if (s.length >= 5) {
            "${s.substring(0, 5)}..."
        } else {
            s
        }
    }
}
