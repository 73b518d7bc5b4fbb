/*
 * A resource view that inflates the shared basic resource layout. It also keeps an empty list of
 * bar entries and a description set made of one fixed colour and empty name and description lists.
 */
package com.brireno.modulecommand.ui.resource.view.cost

import android.content.Context
import android.graphics.Color
import com.github.mikephil.charting.data.BarEntry
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.ui.resource.view.ResourceView

class FinanceView(context: Context) : ResourceView(context) {

    private val entries = ArrayList<BarEntry>()

    private val describeData = DescribeData(
            mutableListOf(
                    Color.parseColor("#FFD164")
            ), ArrayList<String>(), ArrayList<String>()
    )

    override fun getLayoutID(): Int {
        return R.layout.fragment_resource_basic
    }

}
