/*
 * Pages through a fixed list of prebuilt Views, adding each one to the ViewPager when its page is
 * created and removing it when destroyed. The View itself serves as the page key.
 */
package com.brireno.modulecommand.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ViewListPagerAdapter (private val views: List<View>) : PagerAdapter() {

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container?.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return views?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The same instance is re-added each time, so it must not have another parent at that
        // moment.
        container.addView(views[position])
        return views[position]
    }

    override fun isViewFromObject(view: View, `object`: Any):Boolean {
        return view === `object`
    }
}
