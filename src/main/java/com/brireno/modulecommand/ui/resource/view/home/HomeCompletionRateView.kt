/*
 * Shows the completion-rate card: the first setData call creates a HomeCommandView, appends it to
 * the content layout and makes that layout's background transparent. Later calls reuse the same
 * widget and only pass it the new data.
 */
package com.brireno.modulecommand.ui.resource.view.home

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.command.common.LayoutIds
import app.command.common.ViewIds
import com.brireno.modulecommand.net.data.NewHomeHotData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.HomeCommandView

/**
 * 竣工率
 */
class HomeCompletionRateView(context: Context) : ResourceView(context) {

  var widget: HomeCommandView? = null

  override fun getLayoutID(): Int {
    return LayoutIds.command_tab_home_quick_content_layout
  }

  @SuppressLint("SetTextI18n")
  fun setData(it: NewHomeHotData) {
    // The null check keeps a single child in the content layout, so repeated refreshes do not
    // stack widgets.
    if (widget == null) {
      widget = HomeCommandView(context)
      findViewById<LinearLayout>(ViewIds.content).addView(widget)
      findViewById<LinearLayout>(ViewIds.content).setBackgroundColor(
          ContextCompat.getColor(context, android.R.color.transparent))
    }
    widget?.setData(it)
  }

}
