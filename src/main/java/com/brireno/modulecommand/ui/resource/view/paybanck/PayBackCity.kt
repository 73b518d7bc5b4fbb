/*
 * A ResourceView subtype that uses the shared view_resource_container layout and, at construction,
 * builds a DescribeData from two parsed hex colours and two empty lists.
 */
package com.brireno.modulecommand.ui.resource.view.paybanck

import android.content.Context
import android.graphics.Color

import com.brireno.modulecommand.R

import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.ui.resource.view.ResourceView

class PayBackCity(context: Context) : ResourceView(context) {

    private val data = DescribeData(
        arrayListOf(
            Color.parseColor("#7AA3FF"),
            Color.parseColor("#FF6A06")
        ), arrayListOf(), arrayListOf<String>()
    )

    override fun getLayoutID(): Int {
        return R.layout.view_resource_container
    }

}
