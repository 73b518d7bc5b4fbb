/*
 * Builds a bottom tab bar with one equal-width inflated view per NavigationItem and tracks a
 * single checked tab. setItems stores the list and the dark flag, then builds the views;
 * setPosition rebuilds every view around a new checked index. A click moves the focus icon and
 * selected text state from the previous tab's views to the tapped one, then notifies the listener.
 * selectedIcon and selectedNameView keep the current tab's views so a click can reset them without
 * a rebuild. isDark is read only while a view is inflated.
 */
package com.brireno.oneapp.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brireno.oneapp.AttrIds
import com.brireno.oneapp.R

class NavigationBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = -1
) : LinearLayout(context, attrs, defStyle) {

  /**
   * Index of the checked tab in items; init sets it to 0, and each item view compares it with its
   * own index when built.
   */
  private var selectedIndex: Int
  private var listener: OnItemCheckedListener? = null
  private var selectedIcon: ImageView? = null
  private var selectedNameView: TextView? = null
  private var isDark = false
  private var items: MutableList<NavigationItem>? = null

  /**
   * 添加操作栏目
   */
  private fun addItem(item: NavigationItem, index: Int) {
    val itemView = LayoutInflater.from(context)
        .inflate(R.layout.layout_item_navigation_bar, null, false)
    val topView: View = itemView.findViewById(R.id.topLine)
    val layout: LinearLayout = itemView.findViewById(R.id.navigationBackGroundView)
    val avatar: ImageView = itemView.findViewById(R.id.navigationAvatarIv)
    val nameView: TextView = itemView.findViewById(R.id.navigationNameTv)
    // Dark mode only sets the red background, while light mode also shows the top divider and sets
    // the tab text color.
    if (isDark) {
      layout.setBackgroundColor(ContextCompat.getColor(context, R.color.common_color_DE463E))
    } else {
      layout.setBackgroundColor(ContextCompat.getColor(context, R.color.common_color_white))
      nameView.setTextColor(ContextCompat.getColor(context, R.color.selector_tab_color))
      topView.visibility = View.VISIBLE
    }
    nameView.text = item.title
    if (selectedIndex == index) {
      avatar.setBackgroundResource(item.focusResource)
      nameView.isSelected = true
      selectedIcon = avatar
      selectedNameView = nameView
      if (!isDark) {
        nameView.setTextColor(ContextCompat.getColor(context, R.color.color_tab_checked))
      }
    } else {
      avatar.setBackgroundResource(item.defaultResource)
      nameView.isSelected = false
      if (!isDark) {
        nameView.setTextColor(ContextCompat.getColor(context, R.color.color_tab_normal))
      }
    }
    itemView.setOnClickListener {
      if (selectedIndex != index) {
        items?.let {
          // Checks that the old index lies inside the list before restoring that tab's default
          // icon.
          if (it.isNotEmpty() && it.size > selectedIndex) {
            selectedIcon?.setBackgroundResource(it[selectedIndex].defaultResource)
          }
        }
        selectedNameView?.isSelected = false
        if (!isDark) {
          selectedNameView?.setTextColor(
              ContextCompat.getColor(context, R.color.color_tab_normal)
          )
        }
        avatar.setBackgroundResource(item.focusResource)
        // An AnimationDrawable focus icon is started here, so it animates only on a click and not
        // when the views are first built.
        val background = avatar.background
        if (background is AnimationDrawable) {
          background.start()
        }
        nameView.isSelected = true
        if (!isDark) {
          nameView.setTextColor(ContextCompat.getColor(context, R.color.color_tab_checked))
        }
        selectedIcon = avatar
        selectedNameView = nameView
      }
      // This assignment and the listener call also run when the tapped tab is already checked, so
      // reselection still reaches the listener.
      selectedIndex = index
      listener?.onItemChecked(index)
    }
    addView(itemView, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
  }

  /**
   * 添加底部操作栏
   */
  fun setItems(items: MutableList<NavigationItem>, isDark: Boolean) {
    this.isDark = isDark
    this.items = items
    items.forEachIndexed { index, navigation -> addItem(navigation, index) }
  }

  fun setOnCheckedChangeListener(listener: OnItemCheckedListener) {
    this.listener = listener
  }

  interface OnItemCheckedListener {
    fun onItemChecked(position: Int)
  }

  fun setPosition(position: Int) {
    this.selectedIndex = position
    // Existing item views are removed first so the rebuild does not add a second set of tabs.
    this.removeAllViews()
    this.items?.forEachIndexed { index, navigation -> addItem(navigation, index) }
  }

  init {
    if (attrs != null) {
      context.obtainStyledAttributes(attrs, AttrIds.ids).getDimension(1, 0f)
    }
    selectedIndex = 0
  }
}
