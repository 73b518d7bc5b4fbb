/*
 * Keeps each tab's label color in step with selection. A tab gaining selection gets the selected
 * color on the R.id.name text in its custom view, and a tab losing selection gets the unselected
 * color. Tabs without that view are skipped through the safe calls.
 */
package com.brireno.modulecommand.ui.warning

import android.graphics.Color
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.brireno.modulecommand.R

class TabColorListener : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val customView = tab?.customView
        val textView = customView?.findViewById<TextView>(R.id.name)
        textView?.setTextColor(Color.parseColor("#4AB16D"))
    }

    /**
     * Reselecting leaves the tab selected, so its color stays as it is.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val customView = tab?.customView
        val textView = customView?.findViewById<TextView>(R.id.name)
        textView?.setTextColor(Color.parseColor("#1D1D1D"))
    }

}
