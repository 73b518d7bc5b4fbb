/*
 * Shows project trader data as one pie chart in the view_pie_normal layout, whose id is handed to
 * the ResourceView base through getLayoutID. setData builds a new PieChartWidget from the data and
 * swaps it into the view_box container.
 */
package com.brireno.modulecommand.ui.resource.view.project

import android.content.Context
import android.widget.LinearLayout
import com.brireno.modulecommand.R
import app.bigdata.BigDataEndpoint
import app.bigdata.DrillScope
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.PieChartWidget

class ProjectTraderView(context: Context) : ResourceView(context) {
    override fun getLayoutID(): Int {
        return R.layout.view_pie_normal
    }

    private fun setData(data: ProjectData) {
        // Users go to the base view only when the list has entries, so a null or empty list skips
        // setResourceUsers entirely.
        if (!data.users.isNullOrEmpty()) setResourceUsers(data.users)
        val chartWidget = PieChartWidget(context)
        chartWidget.title = data.title
        chartWidget.type = DrillScope.NO.value
        chartWidget.setUrls(BigDataEndpoint.ProjectTrader.cityPath, "")
        chartWidget.animated = true
        chartWidget.orgId = orgId
        // The listener must be set before this runs, because the !! throws if it is null. Three
        // fixed colors are passed for the slices.
        chartWidget.setData(data.data, listOf("#FD771C", "#FFD97F", "#58B878"), false, false,listener!!,true)
        // Clearing first keeps exactly one chart in view_box when setData is called again.
        findViewById<LinearLayout>(R.id.view_box).removeAllViews()
        findViewById<LinearLayout>(R.id.view_box).addView(chartWidget)
    }
}
