/*
 * Inflates the one-up layout into this LinearLayout and looks up its title, rate, unit, first,
 * second, percentage and go-up views. Only the single-argument constructor calls initViews, so the
 * two attribute constructors leave the view with no children.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.command.module.LayoutIds
import app.command.module.ViewIds

class OneUpWidget : LinearLayout {
    constructor(context: Context) : super(context) {
        initViews()
    }
    /**
     * Passes 0 as the default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Each call inflates and adds another copy of the layout, so it should run once per instance.
     */
    fun initViews(){
        val view = LayoutInflater.from(context).inflate(LayoutIds.widget_one_up,this,false)
        val titleView: TextView = view.findViewById(ViewIds.title)
        val rateView: TextView = view.findViewById(ViewIds.rate)
        val unitView: TextView = view.findViewById(ViewIds.unit)

        val firstTextView: TextView = view.findViewById(ViewIds.first_text)
        val firstContentView: TextView = view.findViewById(ViewIds.first_content)
        val firstUnitView: TextView = view.findViewById(ViewIds.first_unit)

        val secondView: TextView = view.findViewById(ViewIds.second)
        val secondContentView: TextView = view.findViewById(ViewIds.second_content)
        val secondUnitView: TextView = view.findViewById(ViewIds.second_unit)

        val percenSmallView: TextView = view.findViewById(ViewIds.percen_small)

        val goUpView: TextView = view.findViewById(ViewIds.go_up)
        val goUpImgView: ImageView = view.findViewById(ViewIds.go_up_img)


        val goUpLayout: LinearLayout = view.findViewById(ViewIds.go_up_ll)



        val firstLayout: LinearLayout = view.findViewById(ViewIds.first_ll)
        val secondLayout: LinearLayout = view.findViewById(ViewIds.second_ll)
        val penceLayout: LinearLayout = view.findViewById(ViewIds.pence_ll)
        val percenUnitView: TextView = view.findViewById(ViewIds.percen_unit)


        // The root is inflated with attachToRoot false, so it is added here after the child
        // lookups.
        addView(view)

    }
}
