/*
 * Shows the project's data as a city-scoped DetailListView titled with data.title, replacing the
 * content layout's children. The people list is replaced only when data.users is non-empty.
 */
package com.brireno.modulecommand.ui.resource.view.ie

import android.content.Context
import android.widget.LinearLayout
import app.command.common.LayoutIds
import app.command.common.ViewIds
import app.bigdata.DrillScope
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.DetailListView

class IEOutlineView(context: Context) : ResourceView(context) {

  override fun getLayoutID(): Int {
    return LayoutIds.command_tab_home_quick_content_layout
  }

  private fun setData(data: ProjectData) {
    if (!data.users.isNullOrEmpty()) {
      setResourceUsers(data.users)
    }
    // listener and data.data are asserted non-null, so either being null throws
    // NullPointerException.
    val widget = DetailListView(context, listener!!)
    widget.setOrgId(orgId)
    widget.setType(DrillScope.CITY.value)
    widget.bindList(data.data!!, true)
    widget.setTitle(data.title)
    findViewById<LinearLayout>(ViewIds.content).removeAllViews()
    findViewById<LinearLayout>(ViewIds.content).addView(widget)
  }
}
