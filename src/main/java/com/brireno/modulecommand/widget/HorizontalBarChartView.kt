/*
 * A LinearLayout that can be created from code or from XML, with or without a default style
 * attribute. It holds two fixed green colour values.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout

class HorizontalBarChartView : LinearLayout {

    constructor(context: Context) : super(context)

    /**
     * Passing 0 as defStyleAttr means no theme default style is applied when the view is created
     * from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    private val greenLight = Color.parseColor("#6BCF8D")
    private val greenDark = Color.parseColor("#4DAB6D")

    fun setOrgId(orgId: String){}
    fun setTransparency(trans: Int){}
}
