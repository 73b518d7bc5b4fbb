/*
 * Builds a percentage card from IndexData. A ThreeItemWidget gets the percent title and value,
 * falling back to "--" and "0", plus the other items, then showLine is called and the widget is
 * appended to the content layout.
 */
package com.brireno.modulecommand.ui.resource.view.home

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import app.command.common.LayoutIds
import app.command.common.ViewIds
import com.brireno.modulecommand.net.data.completion.IndexData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.ThreeItemWidget

class HomeSatisfaction(context: Context) : ResourceView(context) {

  override fun getLayoutID(): Int {
    return LayoutIds.command_tab_home_quick_content_layout
  }

  @SuppressLint("SetTextI18n")
  private fun setData(data: IndexData) {
    try {
      // Nothing is reused, so each call appends another widget. An exception in an earlier step
      // skips addView and is swallowed.
      val widget = ThreeItemWidget(context)
      widget.bindData("${data.percentData?.title ?: "--"}", "${data.percentData?.`val` ?: "0"}",
          "#FF4E36", "%", false)
      widget.setData(data.other)
      widget.showLine()

      findViewById<LinearLayout>(ViewIds.content).addView(widget)
    } catch (e: Exception) {
    }
  }
}
