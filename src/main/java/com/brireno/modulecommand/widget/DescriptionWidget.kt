/*
 * Renders one legend row with one or two color swatches and labels. BarLineWidget creates one of
 * these per pair of descriptions and fills it with a single bind call.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.LayoutIds
import app.ViewIds

class DescriptionWidget(context: Context?): LinearLayout(context) {

    private val colorView1: View
    private val colorView2: View
    private val text1View: TextView
    private val text2View: TextView
    private val secondContainer: LinearLayout

    init {
        val view = LayoutInflater.from(context).inflate(LayoutIds.widget_description, this, false)

        colorView1 = view.findViewById<View>(ViewIds.view1)
        colorView2 = view.findViewById<View>(ViewIds.view2)
        text1View = view.findViewById<TextView>(ViewIds.description_text1)
        text2View = view.findViewById<TextView>(ViewIds.description_text2)
        val text1Container = view.findViewById<LinearLayout>(ViewIds.description_1)
        secondContainer = view.findViewById<LinearLayout>(ViewIds.description_2)

        addView(view)
    }

    /**
     * A type of 1 shows only the first swatch and text and hides the second container. Any other
     * type also fills the second swatch and text, leaving the container's visibility as it is.
     */
    fun bind(type:Int,color1: Int,color2: Int,text1: String,text2: String){
        colorView1.setBackgroundColor(color1)
        text1View.text = text1
        if (type==1) {
            secondContainer.visibility = View.GONE
        } else {
            colorView2.setBackgroundColor(color2)
            text2View.text = text2
        }
    }
}
