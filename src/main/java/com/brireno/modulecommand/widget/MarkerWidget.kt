/*
 * Shows one legend-style row: a coloured indicator, a title and a number formatted by its unit.
 * The layout is inflated and attached once in the constructor, and bind then fills it. setIsArea
 * changes how numbers with unlisted units are formatted, so it must be called before bind.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.command.base.LayoutIds
import app.command.base.ViewIds
import app.format.NumberFormats
import kotlin.math.roundToInt

class MarkerWidget : LinearLayout {
    private lateinit var indicatorView: View
    private lateinit var titleTv: TextView
    private lateinit var numberTv: TextView
    private var area = false

    constructor(context: Context?) : super(context) {
        val itemView = LayoutInflater.from(context).inflate(LayoutIds.marker_widget, this, false)

        indicatorView = itemView.findViewById(ViewIds.view1)
        titleTv = itemView.findViewById(ViewIds.title)
        numberTv = itemView.findViewById(ViewIds.number)

        addView(itemView)
    }

    @SuppressLint("SetTextI18n")
    fun bind(color: Int, titleStr: String, number: String, unit: String) {
        // color may be a resource id or a raw colour int. If resolving it as a resource throws,
        // the same value is applied directly as a colour.
        try {
            indicatorView.setBackgroundResource(color)
        } catch (e: Exception) {
            indicatorView.setBackgroundColor(color)
        }

        titleTv.setText(titleStr)

        // Only the listed units are appended as given. For any other unit the passed unit is
        // ignored, and NumberFormats supplies the suffix from the number itself, as money or as
        // area depending on the area flag.
        when (unit) {
            "分", "个", "条", "万个", "%" -> {
                if (unit == "%") {
                    numberTv.setText("${NumberFormats.formatPercent(number)}$unit")
                } else {
                    numberTv.setText("$number$unit")
                }
            }
            "天" -> {
                // Day counts are parsed to a float and rounded, so "2.6" shows 3 followed by the
                // unit.
                numberTv.setText("${NumberFormats.toFloatOrZero(number).roundToInt()}$unit")
            }
            else -> {
                if (!area) {
                    numberTv.setText("${NumberFormats.formatMoney(number)}${NumberFormats.getMoneyUnit(number)}")
                } else {
                    numberTv.setText("${NumberFormats.formatCompact(number)}${NumberFormats.getAreaUnit(number)}")
                }
            }
        }
    }

    fun setIsArea(area: Boolean) {
        this.area = area
    }

}
