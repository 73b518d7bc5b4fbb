/*
 * Builds a paged set of bar charts, one page per entry in projects, and puts them in a PagerWidget
 * inside the layout's ll container. setData loops over projects. For each entry it turns the
 * series into gradient bar entries with ChartDataBuilder and binds them to a BarLineWidget. It
 * then hands all pages to the pager, together with the parallel users list and the chooseTexts
 * labels. When a page is selected, onPageSelected shows the person list stored at the same index
 * in users, so projects and users must stay aligned by position.
 */
package com.brireno.modulecommand.ui.resource.view.ie

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.brireno.modulecommand.R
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

class IESixCostView : ResourceView, PagerWidget.PageSelectListener {

    private val projects = ArrayList<ProjectData>()
    private val chooseTexts = ArrayList<String>()
    private val users = ArrayList<List<ResourcePerson>>()

    constructor(context: Context) : super(context)

    override fun getLayoutID() = R.layout.view_resource

    private fun setData(data: ProjectData) {

        val views = ArrayList<View>()
        for (project in projects) {
            val colors = mutableListOf(Color.parseColor("#FFD164"))
            val describeData = DescribeData(colors, ArrayList<String>(), ArrayList<String>())
            // series is force-unwrapped, so every project entry must carry a non-null series or
            // the loop throws NullPointerException.
            val seriesArray = project.series!!

            val builder = ChartDataBuilder(seriesArray)
            val widget = BarLineWidget(context)
            widget.setAxisType("line")
            widget.setOrgId(orgId)
            widget.setIsArea(false)
            widget.enableGradient()
            widget.setUnits(true, false, "万元", "")
            widget.setAxisEnabled(true, false)
            widget.setUnitList(mutableListOf("万元"))
            // Index 0 picks the first series for the bars, drawn as a gradient between the two
            // given colours; setBarColor reads builder.gradientColors only after this call has
            // run.
            val barData = builder.buildBarEntries(0,
                    startColor = Color.parseColor("#FFE29E"), endColor = Color.parseColor("#FFD164"))
            widget.setBarColor(builder.gradientColors)
            describeData.describes.addAll(builder.indexTitles)
            describeData.names.addAll(builder.seriesTitles)
            // Line data is null, so each page holds bars only.
            val entryData = MixtureEntryData2(describeData, project.series, barData, null)
            widget.bindData(entryData, false)
            views.add(widget)
        }

        val widget = PagerWidget(context)
        widget.setFlag(mutableListOf("city", "month"))
        // listener is force-unwrapped, so it must be assigned before setData runs.
        widget.setMoreListener(listener!!, BigDataEndpoint.IeSixInfo.cityPath, "", orgId, false, DrillScope.NO.value)
        widget.setTitle(data.title)
        widget.setListener(this)
        widget.setChooseText(chooseTexts)
        widget.setPages(views, users)
        // Clearing ll first means a repeated setData replaces the pager instead of stacking a
        // second one below it.
        findViewById<LinearLayout>(R.id.ll).removeAllViews()
        findViewById<LinearLayout>(R.id.ll).addView(widget)
    }

    override fun onPageSelected(user: List<ResourcePerson>, position: Int) {
        // The page's list is looked up by position in this view's own users, so users needs an
        // entry for every page; the user argument is not read.
        setResourceUsers(users[position])
    }


}
