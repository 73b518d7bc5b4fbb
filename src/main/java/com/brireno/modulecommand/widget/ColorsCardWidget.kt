/*
 * Inflates the colors-card layout into this CardView as soon as the card is constructed. The
 * section chart, title, unit, empty-state text and two legend rows are looked up as locals inside
 * initViews, so the card keeps no fields and offers no methods to fill them.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.LayoutIds
import app.ViewIds
import com.brireno.modulecommand.chart.SectionChart

class ColorsCardWidget(context: Context) : CardView(context) {


    /**
     * All setup happens in initViews, during construction.
     */
    init {
        initViews()
    }

    private fun initViews() {
        // Inflated with attachToRoot false and then added with addView at the end of initViews.
        val view = LayoutInflater.from(context).inflate(LayoutIds.widget_colors_card, this, false)

        val chartTitleIcon = view.findViewById<ImageView>(ViewIds.title_img)
        val chartTitle = view.findViewById<TextView>(ViewIds.title)
        val chart = view.findViewById<SectionChart>(ViewIds.section_progress)
        val chartUnit = view.findViewById<TextView>(ViewIds.chart_title)
        val chartEmpty = view.findViewById<TextView>(ViewIds.progress_tv)

        val legend1Color = view.findViewById<ImageView>(ViewIds.first_color)
        val legend1Label = view.findViewById<TextView>(ViewIds.first_text)
        val legend1Value = view.findViewById<TextView>(ViewIds.first_number)
        val legend1Unit = view.findViewById<TextView>(ViewIds.first_unit)

        val legend2Color = view.findViewById<ImageView>(ViewIds.second_color)
        val legend2Label = view.findViewById<TextView>(ViewIds.second_text)
        val legend2Value = view.findViewById<TextView>(ViewIds.second_number)
        val legend2Unit = view.findViewById<TextView>(ViewIds.second_unit)
        this.addView(view)
    }
}
