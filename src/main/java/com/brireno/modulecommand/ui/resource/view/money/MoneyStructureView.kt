/*
 * Builds a pager of pie charts, one per entry in projects, with three fixed tab labels, and
 * appends it to ll. Every pie uses the same six-colour palette. Each pie takes its summary type
 * from summaryTypes at the same index, so summaryTypes needs at least as many entries as projects.
 * Selecting a page forwards the pager's person list to setResourceUsers.
 */
package com.brireno.modulecommand.ui.resource.view.money

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.PagerWidget
import com.brireno.modulecommand.widget.PieChartWidget

class MoneyStructureView : ResourceView, PagerWidget.PageSelectListener {

    private val projects = ArrayList<ProjectData>()
    private val users = ArrayList<List<ResourcePerson>>()
    private val summaryTypes = ArrayList<String>()

    constructor(context: Context) : super(context)

    override fun getLayoutID() = R.layout.view_resource

    fun setData(it: ProjectData) {

        val views = ArrayList<View>()
        for ((index, data) in projects.withIndex()) {
            val widget = PieChartWidget(context)
            widget.orgId = orgId
            widget.setShowDetail(false)
            // A new palette list is created for each page, so no two widgets share one list.
            val colors = mutableListOf("#FD771C", "#FFD97F", "#58B878", "#427CFF", "#4BDEA1", "#9480EA")
            widget.setData(data.data, colors, true, true, null, false)
            // An index past the end of summaryTypes throws IndexOutOfBoundsException.
            widget.setSummaryType(summaryTypes[index])
            views.add(widget)
        }

        val widget = PagerWidget(context)
        widget.setTitle(it.title)
        widget.setListener(this)
        widget.setChooseText(mutableListOf("全部融资", "外部融资", "内部融资"))
        widget.setPages(views, users)
        findViewById<LinearLayout>(R.id.ll).addView(widget)
    }

    override fun onPageSelected(user: List<ResourcePerson>, position: Int) {
        setResourceUsers(user)
    }

}
