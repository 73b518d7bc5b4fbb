/*
 * A resource view that inflates the shared basic resource layout. It holds an empty bar entry list
 * and a description set seeded with a single fixed colour, whose name and description lists start
 * empty.
 */
package com.brireno.modulecommand.ui.resource.view.cost

import android.content.Context
import android.graphics.Color
import com.github.mikephil.charting.data.BarEntry
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.ui.resource.view.ResourceView

class ManagementView(context: Context) : ResourceView(context) {

    private val entries = ArrayList<BarEntry>()

    private val describeData = DescribeData(
        mutableListOf(
            Color.parseColor("#4DAB6D")
        ), ArrayList<String>(), ArrayList<String>()
    )

    override fun getLayoutID(): Int {
        return R.layout.fragment_resource_basic
    }


}
