/*
 * Builds a fixed demo screen for three chart views: a section chart, a pie chart and a progress
 * chart, each filled with hard-coded sample data once in init and never updated afterwards.
 */
package com.brireno.modulecommand.ui

import android.graphics.Color
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.chart.PieChart
import com.brireno.modulecommand.chart.ProgressChart
import com.brireno.modulecommand.chart.SectionChart
import com.brireno.modulecommand.chart.data.PieChartData
import com.brireno.modulecommand.chart.data.ProgressChartData
import com.brireno.modulecommand.chart.data.Section
import com.brireno.modulecommand.R

class ChartActivity : BaseActivity() {

    override fun getLayoutID(): Int {
        return R.layout.activity_chart
    }

    override fun init() {
        // The title bar comes from the layout returned by getLayoutID, so it can only be found
        // after that layout is set.
        setTitleBarBackEnable(findViewById<TitleBar>(R.id.title_bar))


        // Each Section takes a label, an integer and a matching float.
        val data = ArrayList<Section>();
        data.add(Section("1", 20, 20f))
        data.add(Section("2", 10, 10f))
        data.add(Section("3", 5, 5f))
        findViewById<SectionChart>(R.id.section_chart).setProgress(data)

        val data1 = ArrayList<PieChartData>();
        data1.add(PieChartData(Color.rgb(205, 92, 92), "种类一", 10f, "个"))
        data1.add(PieChartData(Color.rgb(255, 193, 37), "种类二", 20f, "个"))
        data1.add(PieChartData(Color.rgb(10, 149, 237), "种类三", 40f, "个"))
        data1.add(PieChartData(Color.parseColor("#cfd8dc"), "种类四", 50f, "个"))
        // All four slices are passed in one call together with a single float setting.
        findViewById<PieChart>(R.id.pie_chart).setData(data1, 120f)

        // One value of 10 against a total of 100, with two descriptions and a unit label.
        val data2 = ProgressChartData(10f, 100f, "这是值描述", "这是全局描述", "元")
        findViewById<ProgressChart>(R.id.progress_chart).setData(data2)
    }


}
