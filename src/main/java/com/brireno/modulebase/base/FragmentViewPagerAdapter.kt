/*
 * Pager adapter that serves the list of fragments given at construction by position and reports
 * the list size as the page count.
 */
package com.brireno.modulebase.base

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentViewPagerAdapter(fragmentList: MutableList<out Fragment>, fm: FragmentManager) : FragmentPagerAdapter(fm){
    private var fragments : MutableList<out Fragment>? = null

    init {
        // The list is kept by reference, so later changes to it show here and need the pager to be
        // notified.
        fragments = fragmentList
    }

    override fun getItem(position: Int): Fragment {
        return fragments!![position]
    }

    override fun getCount(): Int {
        return fragments!!.size
    }

    @Deprecated("Deprecated in Java")
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        super.destroyItem(container, position, obj)
    }
}
