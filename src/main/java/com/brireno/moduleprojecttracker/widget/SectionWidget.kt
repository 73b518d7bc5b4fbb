/*
 * Shows a SectionChart next to a ranked list of the same entries. setSections sorts the given list
 * in place, largest first, by ratio in RATE mode or by value in any other mode. It then passes the
 * sorted list to the chart and rebuilds the rank rows. The chart and the rows use the same
 * five-color palette, so each row's swatch lines up with the chart's colors.
 */
package com.brireno.moduleprojecttracker.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.brireno.moduleprojecttracker.R
import app.util.NumberFormatter

import com.brireno.moduleprojecttracker.widget.chart.SectionChart
import com.brireno.moduleprojecttracker.widget.chart.data.ChartBean

import java.util.Comparator

class SectionWidget @JvmOverloads constructor(
    context: Context, set: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, set, defStyleAttr) {

    lateinit var rankLt: LinearLayout
    lateinit var sectionChart: SectionChart

    private fun initViews() {
        val sectionLt = LayoutInflater.from(context)
            .inflate(R.layout.widget_section, null, false)
        addView(sectionLt)
        rankLt = sectionLt.findViewById(R.id.rankLt)
        sectionChart = sectionLt.findViewById(R.id.sectionChart)
        sectionChart.setColors(colors)
    }

    /**
     * Sorting mutates the caller's list, so the caller sees the new order after this returns.
     */
    fun setSections(sections: MutableList<ChartBean>, type: SectionChart.ValueMode, formatCount: String?) {
        if (type == SectionChart.ValueMode.RATE) {
            if (sections.size > 1) {
                sections.sortWith(RatioComparator())
            }
        } else {
            if (sections.size > 1) {
                sections.sortWith(ValueComparator())
            }
        }
        sectionChart.setSections(sections, type, formatCount)
        rankLt.removeAllViews()
        var position = 0
        for (sectionBean in sections) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_section_rank, null, false)
            val colorView = view.findViewById<View>(R.id.colorView)
            val nameTv = view.findViewById<TextView>(R.id.nameTv)
            val valueTv = view.findViewById<TextView>(R.id.valueTv)
            nameTv.text = sectionBean.name
            // MONEY mode shows the formatted amount with its unit, and every other mode shows the
            // ratio followed by %.
            if (type == SectionChart.ValueMode.MONEY) {
                valueTv.text =
                    NumberFormatter.formatAmount(sectionBean.value) + NumberFormatter
                        .unitName(sectionBean.value)
            } else {
                valueTv.text =
                    NumberFormatter.formatNumber(sectionBean.ratio.toDouble()) + "%"
            }
            // Colors repeat every five rows, e.g. the sixth row (position 5) reuses colors[0].
            val color = colors[position % colors.size]
            colorView.setBackgroundColor(color)
            rankLt.addView(view)
            position++
        }
    }

    private val colors = arrayListOf(
        Color.parseColor("#877AD6"),
        Color.parseColor("#5CA9ED"),
        Color.parseColor("#37C8EC"),
        Color.parseColor("#87DEF4"),
        Color.parseColor("#D7F4FB")
    )

    /**
     * This block comes after the colors initializer, so Kotlin's declaration-order initialization
     * guarantees colors exists when initViews passes it to the chart.
     */
    init {
        initViews()
    }

    /**
     * Arguments are swapped to sort in descending order, and RatioComparator does the same for
     * ratio.
     */
    private class ValueComparator : Comparator<ChartBean> {
        override fun compare(o1: ChartBean, o2: ChartBean): Int {
            return compareValues(o2.value, o1.value)
        }
    }

    private class RatioComparator : Comparator<ChartBean> {
        override fun compare(o1: ChartBean, o2: ChartBean): Int {
            return compareValues(o2.ratio, o1.ratio)
        }
    }
}
