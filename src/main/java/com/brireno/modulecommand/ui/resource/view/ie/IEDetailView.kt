/*
 * Shows a ProjectData as a ChartSummaryView with unit 万元 and a more link to the city path. It
 * replaces whatever the content layout held.
 */
package com.brireno.modulecommand.ui.resource.view.ie

import android.content.Context
import android.widget.LinearLayout
import app.command.common.LayoutIds
import app.command.common.ViewIds
import app.bigdata.BigDataEndpoint
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.ChartSummaryView

class IEDetailView(context: Context) : ResourceView(context) {

  override fun getLayoutID(): Int {
    return LayoutIds.command_tab_home_quick_content_layout
  }

  private fun setData(data: ProjectData) {
    // People are updated only when the list is non-empty, so a null or empty list keeps the
    // previous ones.
    if (!data.users.isNullOrEmpty()) {
      setResourceUsers(data.users)
    }
    val chartSummaryView = ChartSummaryView(context, listener!!)
    chartSummaryView.bindMoreClick(BigDataEndpoint.IeInComeInfo.cityPath, "", true)
    chartSummaryView.setTitleAndUnit(data.title, "万元")
    // Selects the last point of the first series; for example, 12 points give index 11. series
    // must be non-null and non-empty.
    chartSummaryView.setValueIndex(data.series!![0].data.size - 1)
    chartSummaryView.setData(data)
    chartSummaryView.setOrgId(orgId)
    findViewById<LinearLayout>(ViewIds.content).removeAllViews()
    findViewById<LinearLayout>(ViewIds.content).addView(chartSummaryView)
  }
}
