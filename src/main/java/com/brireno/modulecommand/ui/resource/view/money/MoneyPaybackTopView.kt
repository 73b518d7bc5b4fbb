/*
 * Draws a bar chart with a line overlay for a ListData. Series 0 becomes the gradient bars in the
 * amount unit, and series 1 becomes the line in percent. setData passes non-empty users to the
 * base view, sets the chart maximum from series 1 and drills down to the payback city path. The
 * describe labels go into the shared describeData field, which each call appends to.
 */
package com.brireno.modulecommand.ui.resource.view.money

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import com.brireno.modulecommand.R
import app.bigdata.BigDataEndpoint
import app.bigdata.DrillScope
import app.format.ChartDataBuilder
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.net.data.MixtureEntryData2
import com.brireno.modulecommand.net.data.listdata.ListData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.BarLineWidget

class MoneyPaybackTopView(context: Context) : ResourceView(context) {

    /**
     * describeData is a field, so its describes and names lists keep growing across setData calls
     * instead of being rebuilt.
     */
    private val describeData = DescribeData(mutableListOf(Color.parseColor("#FFE29E"), Color.parseColor("#4DAB6D")),
            ArrayList<String>(), ArrayList<String>())

    override fun getLayoutID() = R.layout.view_resource

    @SuppressLint("SetTextI18n")
    private fun setData(data: ListData) {
        val users = data.users
        if (!users.isNullOrEmpty()) {
            setResourceUsers(users)
        }
        val seriesArray = data.series
        val builder = ChartDataBuilder(seriesArray)
        val widget = BarLineWidget(context)
        widget.setAxisType("line")
        // The maximum comes from series index 1 and is force-unwrapped below, so it must be
        // non-null.
        val maxValue = builder.getMaxValue(1)
        widget.setMax(maxValue!!)
        widget.setTitle(data.title)
        widget.setOrgId(orgId)
        widget.setIsArea(false)
        val path = BigDataEndpoint.MoneyPayback.cityPath
        // listener is passed as is, without a non-null check.
        widget.setMoreAction(listener, path, "", false, DrillScope.NO.value)
        widget.setBarGradient(Color.parseColor("#FFD164"), Color.parseColor("#FFE29E"))
        widget.setLineColor(Color.parseColor("#4DAB6D"))
        widget.setUnits(true, true, "万元", "%")
        widget.setUnitList(mutableListOf("万元", "%"))
        // Index 0 feeds the bars and index 1 the line, matching the left and right units set just
        // above.
        val barData = builder.buildBarEntries(0)
        val lineData = builder.buildLineEntries(1, true)
        describeData.describes.addAll(builder.indexTitles)
        describeData.names.addAll(builder.seriesTitles)
        val entryData = MixtureEntryData2(describeData, data.series, barData, lineData)
        widget.bindData(entryData, true)
        findViewById<LinearLayout>(R.id.ll).addView(widget)
    }
}
