/*
 * Shows one combined bar-and-line chart for a ListData in the ll container. setData first passes
 * the data's users to the base view when that list is non-empty. It then sets up a
 * MixtureChartWidget for amount summaries, with drill-down to the capital city path, and builds
 * its data with ChartDataBuilder from two bar colours and two line colours. Each call adds a new
 * widget without clearing ll, so calling it twice shows two charts.
 */
package com.brireno.modulecommand.ui.resource.view.money

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import com.brireno.modulecommand.R
import app.bigdata.BigDataEndpoint
import app.bigdata.DrillScope
import app.format.ChartDataBuilder
import app.format.NumberFormats
import com.brireno.modulecommand.net.data.listdata.ListData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.MixtureChartWidget

class MoneyCityTop : ResourceView {
    constructor(context: Context) : super(context)

    override fun getLayoutID() = R.layout.view_resource
    private fun setData(data: ListData) {
        val users = data.users
        // A null or empty user list leaves the resource users set earlier unchanged.
        if (!users.isNullOrEmpty()) {
            setResourceUsers(users)
        }
        val builder = ChartDataBuilder(data.series)
        val widget = MixtureChartWidget(context)
        widget.setOrgId(orgId)
        widget.setAxesEnabled(true, false)
        widget.setSummaryType("AMOUNT")
        widget.setUnitList(mutableListOf("万元", "万元"))
        widget.setTitle(data.title)
        widget.setType("amount")
        widget.setIsArea(false)
        val path = BigDataEndpoint.MoneyCapital.cityPath
        // listener is force-unwrapped here and must be non-null before setData is called.
        widget.setMoreListener(path, "", listener!!, true, DrillScope.NO.value)
        widget.setLabels(true, false,
                "单位：" + NumberFormats.getUnitLabel(false), "")
        val barColors = mutableListOf(Color.parseColor("#FFE29E"),
                Color.parseColor("#4DAB6D"))
        val colors = mutableListOf(Color.parseColor("#FFD164"), Color.parseColor("#6BCF8D"))
        // Both colour lists hold two entries, the same count as the two unit labels set above.
        val chartData = builder.buildMixtureData(barColors, colors, null, 0f, false)
        widget.setMixtureData(chartData)
        findViewById<LinearLayout>(R.id.ll).addView(widget)
    }
}
