/*
 * Shows the payback-rate card by lazily creating one HomeCommandView inside the content layout and
 * forwarding each NewHomeHotData to it.
 */
package com.brireno.modulecommand.ui.resource.view.home

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import app.command.common.LayoutIds
import app.command.common.ViewIds
import com.brireno.modulecommand.net.data.NewHomeHotData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.HomeCommandView

/**
 * 回款达成率
 */
class HomePayBackRate(context: Context) : ResourceView(context) {

  var widget: HomeCommandView? = null

  override fun getLayoutID(): Int {
    return LayoutIds.command_tab_home_quick_content_layout
  }

  @SuppressLint("SetTextI18n")
  private fun setData(data: NewHomeHotData) {
    // The widget is created and added only once, and later calls reuse it. Unlike
    // HomeCompletionRateView, this does not change the content background.
    if (widget == null) {
      widget = HomeCommandView(context)
      findViewById<LinearLayout>(ViewIds.content).addView(widget)
    }
    widget?.setData(data)
  }
}
