/*
 * Draws the profit chart. A ChartDataBuilder turns the series into mixture data, which a
 * MixtureChartWidget shows with two 万元 units, an amount summary, no zero base and a more link to
 * the profit city path. That widget then replaces the content layout's children.
 */
package com.brireno.modulecommand.ui.resource.view.ie

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import app.command.common.LayoutIds
import app.command.common.ViewIds
import app.bigdata.BigDataEndpoint
import app.bigdata.DrillScope
import app.format.ChartDataBuilder
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.MixtureChartWidget

/**
 * 利润
 */
class IEProfitView(context: Context) : ResourceView(context) {

  override fun getLayoutID(): Int {
    return LayoutIds.command_tab_home_quick_content_layout
  }

  private fun setData(data: ProjectData) {
    if (!data.users.isNullOrEmpty()) {
      setResourceUsers(data.users)
    }
    // series must be non-null, or the !! throws.
    val builder = ChartDataBuilder(data.series!!)
    val widget = MixtureChartWidget(context)
    widget.setOrgId(orgId)
    widget.setAxesEnabled(true, false)
    widget.setSummaryType("AMOUNT")
    widget.setUnitList(listOf("万元", "万元"))
    widget.setTitle(data.title)
    widget.setType("amount")
    widget.setIsArea(false)
    widget.setNoZeroBase()
    val more = BigDataEndpoint.IeProfitInfo.cityPath
    // listener!! throws if no listener has been set.
    widget.setMoreListener(more, "", listener!!, true, DrillScope.NO.value)
    widget.setLabels(true, false, "单位：万元", "")
    // From here on, data is the built mixture data, not the ProjectData parameter. Each color list
    // has two entries.
    val data = builder.buildMixtureData(
        listOf(Color.parseColor("#7AA3FF"), Color.parseColor("#FFE29E")),
        listOf(Color.parseColor("#427CFF"), Color.parseColor("#FFD164")),
        null, 0f, false)
    widget.setMixtureData(data)
    findViewById<LinearLayout>(ViewIds.content).removeAllViews()
    findViewById<LinearLayout>(ViewIds.content).addView(widget)
  }
}
