/*
 * A resource view that uses the milestone layout instead of the basic one, and holds empty lists
 * of bar entries and line entries.
 */
package com.brireno.modulecommand.ui.resource.view.efficiency

import android.content.Context
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.resource.view.ResourceView

class EfficiencyProgressStepView(context: Context) : ResourceView(context) {

    private val smallEntries = arrayListOf<BarEntry>()
    private val bigEntries = arrayListOf<Entry>()

    override fun getLayoutID(): Int {
        return R.layout.fragment_mileston_more
    }

}
