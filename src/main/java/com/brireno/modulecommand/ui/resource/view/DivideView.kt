/*
 * A plain view that paints the divider drawable and caps its measured height at 10 dp, converted
 * to pixels by screen density.
 */
package com.brireno.modulecommand.ui.resource.view

import android.content.Context
import android.view.View
import app.command.core.DrawableIds

/**
 * 分割条
 *
 */
class DivideView(context: Context) : View(context) {

  init {
    setBackgroundResource(DrawableIds.divider_background)
  }

  private fun dpToPx(dp: Int): Float {
    val scale = context.resources.displayMetrics.density
    // Adding 0.5 before the Int conversion rounds to nearest: at density 2.75, 10 dp gives 27.5 +
    // 0.5 = 28 px.
    return dp * scale + 0.5f
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(dpToPx(10).toInt(), MeasureSpec.AT_MOST))
  }
}
