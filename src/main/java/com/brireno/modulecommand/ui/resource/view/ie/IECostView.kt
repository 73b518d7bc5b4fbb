/*
 * Builds the cost-control section. Each entry in projects becomes a line-type BarLineWidget page
 * in 万元, and the pages go into a PagerWidget with city and month choices, which replaces the
 * content layout's children. The view listens for page changes and then shows the person list
 * stored at that page's index.
 */
package com.brireno.modulecommand.ui.resource.view.ie

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import app.command.common.LayoutIds
import app.command.common.ViewIds
import app.bigdata.BigDataEndpoint
import app.bigdata.DrillScope
import app.format.ChartDataBuilder
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.net.data.MixtureEntryData2
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.BarLineWidget
import com.brireno.modulecommand.widget.PagerWidget

/**
 * 成本控制
 */
class IECostView(context: Context) : ResourceView(context), PagerWidget.PageSelectListener {

  private val projects: MutableList<ProjectData> = arrayListOf()

  /**
   * Indexed by page position; it is passed to the pager and read in onPageSelected.
   */
  private val userLists: MutableList<List<ResourcePerson>> = mutableListOf()


  override fun getLayoutID(): Int {
    return LayoutIds.command_tab_home_quick_content_layout
  }

  private fun setData(data: ProjectData) {
    val children = mutableListOf<View>()
    for (item in projects) {
      val colors = mutableListOf(Color.parseColor("#FFD164"))
      val describes = arrayListOf<String>()
      val names = arrayListOf<String>()
      // Inside the loop, data refers to this DescribeData. After the loop, data again means the
      // ProjectData parameter whose title the pager shows.
      val data = DescribeData(colors, describes, names)
      val builder = ChartDataBuilder(item.series!!)
      val widget = BarLineWidget(context)
      widget.setAxisType("line")
      widget.setOrgId(orgId)
      widget.enableGradient()
      widget.setIsArea(false)
      widget.setUnits(true, false, "万元", "")
      widget.setAxisEnabled(true, false)
      widget.setUnitList(listOf("万元"))
      val entries = builder.buildBarEntries(0, false, false, true, false,
          Color.parseColor("#FFE29E"), Color.parseColor("#FFD164"))
      widget.setBarColor(builder.gradientColors)
      // describes and names start empty and are filled with the builder's index titles and series
      // titles.
      data.describes.addAll(builder.indexTitles)
      data.names.addAll(builder.seriesTitles)

      widget.bindData(MixtureEntryData2(data, item.series, entries, null), false)
      children.add(widget)
    }
    val pagerWidget = PagerWidget(context)
    pagerWidget.setTitle(data.title)
    pagerWidget.setListener(this)
    pagerWidget.setChooseText(listOf("城市", "月度"))
    pagerWidget.setPages(children, userLists)
    pagerWidget.setFlag(listOf("city", "month"))
    // listener!! throws if no listener has been set.
    pagerWidget.setMoreListener(listener!!, BigDataEndpoint.IeManageInfo.cityPath, "", orgId, false,
        DrillScope.NO.value)
    // Clearing first means a repeated call replaces the pager instead of adding another one.
    findViewById<LinearLayout>(ViewIds.content).removeAllViews()
    findViewById<LinearLayout>(ViewIds.content).addView(pagerWidget)
  }

  override fun onPageSelected(user: List<ResourcePerson>, position: Int) {
    // position must be a valid index into userLists, or this throws IndexOutOfBoundsException.
    setResourceUsers(userLists[position])
  }

}
