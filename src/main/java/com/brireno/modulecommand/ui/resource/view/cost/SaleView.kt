/*
 * A resource view that inflates the shared basic resource layout and keeps empty lists for bar
 * entries and names.
 */
package com.brireno.modulecommand.ui.resource.view.cost

import android.content.Context
import android.graphics.Color
import com.github.mikephil.charting.data.BarEntry
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.ui.resource.view.ResourceView

class SaleView(context: Context) : ResourceView(context) {

    private val entries = ArrayList<BarEntry>()

    private val names = ArrayList<String>()

    /**
     * Unlike the other cost views, this description set starts with two fixed colours, in this
     * order, beside empty name and description lists.
     */
    private val describeData = DescribeData(
        mutableListOf(
            Color.parseColor("#4DAB6D"), Color.parseColor("#FFD164")
        ),
        ArrayList<String>(), ArrayList<String>()
    )

    override fun getLayoutID(): Int {
        return R.layout.fragment_resource_basic
    }


}
