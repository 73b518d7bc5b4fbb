/*
 * Orders ChartBeans by ascending ratio. T is cast without a check, so any other type throws
 * ClassCastException.
 */
package com.brireno.moduleprojecttracker.widget

import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean
import java.util.Comparator

class RatioComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val bean1 = o1 as ChartBean
        val bean2 = o2 as ChartBean
        return bean1.ratio.compareTo(bean2.ratio)
    }
}
