/*
 * Holds a bottom bar tab's title and the drawables shown when it is selected and when it is not.
 */
package com.brireno.oneapp.view

import androidx.annotation.DrawableRes

/**
 * 底部操作栏item
 */
data class NavigationItem(
  val title: String,
  @DrawableRes
  val focusResource: Int,
  @DrawableRes
  val defaultResource: Int
) {
  override fun toString(): String =
      "Navigation(title=$title, focusResource=$focusResource, defaultResource=$defaultResource)"
}
