/*
 * Shows a titled card with two percentage indicators taken from IndexOtherData: ltVal fills the
 * start block and stVal the end block. For each block, setData picks the decline background and
 * icon when the parsed value is below zero, and the growth ones otherwise. It then prints the
 * absolute value as a percentage, so the sign shows only through the styling.
 */
package com.brireno.modulecommand.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.DrawableIds
import app.LayoutIds
import app.ViewIds
import app.format.NumberFormats
import com.brireno.modulecommand.net.data.completion.IndexOtherData
import kotlin.math.abs

class CardViewWidget(context: Context) : CardView(context) {
    private val titleView: TextView
    private val startContentView: TextView
    private val startImage: ImageView
    private val endContentView:TextView
    private val endImage: ImageView
    private val startLayout: LinearLayout
    private val endLayout: LinearLayout

    /**
     * Only the views that setData and setTitle later change are kept in fields.
     */
    init {
        // Inflated without attaching, then added as this card's single child.
        val view = LayoutInflater.from(context).inflate(LayoutIds.widget_card_view, this, false)
        titleView = view.findViewById(ViewIds.title)
        val currentMonthView = view.findViewById<TextView>(ViewIds.number)
        val currentMonthUnitView = view.findViewById<TextView>(ViewIds.unit)
        val startTitleView = view.findViewById<TextView>(ViewIds.title_start)
        startContentView = view.findViewById(ViewIds.content_start)
        startImage = view.findViewById(ViewIds.image_start)
        val endTitleView = view.findViewById<TextView>(ViewIds.title_end)
        endContentView = view.findViewById(ViewIds.content_end)
        endImage = view.findViewById(ViewIds.image_end)
        startLayout = view.findViewById(ViewIds.layout_start)
        endLayout = view.findViewById(ViewIds.layout_end)
        addView(view)
    }

    @SuppressLint("SetTextI18n")
    fun setData(data: IndexOtherData) {
        // Zero counts as growth. The value is parsed again for the text, and abs drops the sign,
        // so -3.2 shows formatPercent of "3.2" followed by %.
        if (NumberFormats.instance.toFloatOrZero(data.ltVal) < 0f) {
            startLayout.setBackgroundResource(DrawableIds.bg_decline)
            startImage.setImageResource(DrawableIds.ic_decline)
        } else {
            startLayout.setBackgroundResource(DrawableIds.bg_growth)
            startImage.setImageResource(DrawableIds.ic_growth)
        }
        startContentView.text = "${NumberFormats.instance.formatPercent(abs(NumberFormats.instance.toFloatOrZero(data.ltVal)).toString())}%"

        // The end block follows the same rules, using stVal.
        if (NumberFormats.instance.toFloatOrZero(data.stVal)  < 0f) {
            endLayout.setBackgroundResource(DrawableIds.bg_decline)
            endImage.setImageResource(DrawableIds.ic_decline)
        } else {
            endLayout.setBackgroundResource(DrawableIds.bg_growth)
            endImage.setImageResource(DrawableIds.ic_growth)
        }
        endContentView.text = "${NumberFormats.instance.formatPercent(abs(NumberFormats.instance.toFloatOrZero(data.stVal)).toString())}%"

    }

    fun setTitle(titleStr:String){
        titleView.text = titleStr
    }

    fun setIsTenMillion(isTenMillion:Boolean){}

    fun setOrgId(orgId:String){}

    fun setSummaryType(summaryType: String){}

    fun setType(type: String){}
}
