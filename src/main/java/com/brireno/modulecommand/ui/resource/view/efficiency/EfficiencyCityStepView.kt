/*
 * Builds a combined bar-and-line chart from a list of series. setData forwards any users, then
 * collectEntries turns each series into one bar point and one line point and fills the description
 * names and labels. setData then configures a BarLineWidget and adds it to the referee container.
 * The entry lists and description set are fields shared by both methods, so collectEntries must
 * run before bindData reads them, and a second setData call appends to the same lists and adds
 * another widget.
 */
package com.brireno.modulecommand.ui.resource.view.efficiency

import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.brireno.modulebase.auth.ResourceEnum
import com.brireno.modulecommand.R
import app.bigdata.BigDataEndpoint.EfficiencyMileston
import com.brireno.modulecommand.net.data.DescribeData
import com.brireno.modulecommand.net.data.MixtureEntryData2
import com.brireno.modulecommand.net.data.listdata.ListData
import com.brireno.modulecommand.net.data.listdata.SeriesListData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import app.format.NumberFormats
import com.brireno.modulecommand.widget.BarLineWidget

class EfficiencyCityStepView(context: Context) : ResourceView(context) {

    private val barEntries = arrayListOf<BarEntry>()
    private val lineEntries = arrayListOf<Entry>()

    private val describeData = DescribeData(
            mutableListOf(
                    Color.parseColor("#7AA3FF"),
                    Color.parseColor("#FF6A06")
            ), ArrayList<String>(), ArrayList<String>()
    )

    override fun getLayoutID(): Int {
        return R.layout.fragment_resource_basic
    }

    /**
     * Users are forwarded only when the list is non-empty. The last setMoreAction argument is true
     * whenever this view's resource code differs from the EfficiencyCity one.
     */
    private fun setData(data: ListData) {
        if (data.users != null && data.users!!.isNotEmpty()) {
            setResourceUsers(data.users)
        }
        val widget = BarLineWidget(context)
        widget.setAxisType("line")
        widget.setMax(collectEntries(data.series))
        widget.setTitle(data.title)
        widget.setOrgId(orgId)
        widget.setMoreAction(
                listener, EfficiencyMileston.cityPath, EfficiencyMileston.projectPath,
                mResourceCode != ResourceEnum.EfficiencyCity.resourceCode
        )
        widget.setBarGradient(Color.parseColor("#7AA3FF"), Color.parseColor("#427CFF"))
        widget.setLineColor(Color.parseColor("#FF6A06"))
        widget.setUnits(true, true, "个", "%")
        widget.setUnitList(listOf("个", "%"))
        widget.setConvert(false)
        widget.bindData(MixtureEntryData2(describeData, data.series, barEntries, lineEntries), true)
        findViewById<LinearLayout>(R.id.referee).addView(widget)
    }

    // Fills the bar and line entries from the series and returns the largest line value
    private fun collectEntries(list: List<SeriesListData>): Float {
        var max = 0f
        for ((index, entry) in list.withIndex()) {
            describeData.names.add(entry.title)
            // The first data value of each series becomes the bar height at an x position equal to
            // the series index.
            barEntries.add(BarEntry(index.toFloat(), NumberFormats.toFloatOrZero(NumberFormats.getValueAt(entry.data, 0))))
            // max starts at 0, so line ratios of 12.5 and 40 give 40, and all-negative ratios give
            // 0.
            val ratio = NumberFormats.parsePercent(NumberFormats.getValueAt(entry.data, 1))
            if (max < ratio) {
                max = ratio
            }
            lineEntries.add(Entry(index.toFloat(), ratio))
            // Only the first series supplies the description labels, one per data item, and those
            // labels stand for every series.
            if (index == 0) {
                for (d in entry.data) {
                    describeData.describes.add(d.title)
                }
            }
        }
        return max
    }


}
