/*
 * Builds a pager of progress widgets, one per entry in projects, and appends it to ll. The entry
 * at index 0 gets the OUTER style and every later entry gets INNER, and the pager's two fixed
 * labels name the tabs in order. Selecting a page forwards the person list supplied by the pager
 * to setResourceUsers.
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
import com.brireno.modulecommand.widget.ProgressWidget

class MoneyConstituteView(context: Context) : ResourceView(context), PagerWidget.PageSelectListener {

    private val projects = ArrayList<ProjectData>()
    private val users = ArrayList<List<ResourcePerson>>()

    override fun onPageSelected(user: List<ResourcePerson>, position: Int) {
        setResourceUsers(user)
    }

    override fun getLayoutID() = R.layout.view_resource

    fun setData(it: ProjectData) {

        val views = ArrayList<View>()
        for ((index, data) in projects.withIndex()) {
            val widget = ProgressWidget(context)
            widget.showTitle(false)
            // Example: three projects give the styles OUTER, INNER, INNER.
            widget.setType(if (index == 0) "OUTER" else "INNER")
            // data is force-unwrapped, so a project without data throws NullPointerException.
            val indexOtherList = data.data!!
            widget.setData(indexOtherList, true, true)
            views.add(widget)
        }

        val widget = PagerWidget(context)
        widget.setTitle(it.title)
        widget.setListener(this)
        widget.setChooseText(mutableListOf("外部融资", "内部融资"))
        widget.setPages(views, users)
        findViewById<LinearLayout>(R.id.ll).addView(widget)
    }
}
