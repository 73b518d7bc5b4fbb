/*
 * Splits the app list into ViewPager pages of five entries, each page holding a five-column grid
 * RecyclerView backed by an AppMenuAdapter over that page's slice. instantiateItem builds and
 * attaches a page view and returns it as the page key, destroyItem detaches that same view, and
 * isViewFromObject matches a view to its key by equality.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.AppItem

class AppPagerAdapter(
    private val context: Context,
    private val appItems: List<AppItem>
) : PagerAdapter() {
    private val columns = 5
    // One page per row of `columns` items
    override fun getCount(): Int {
        return if (appItems.size == 0) {
            0
        } else {
            if (appItems.size <= columns) {
                1
            } else {
                // Rounds up to whole pages: 12 entries give 12 / 5 = 2 with a remainder, so 3
                // pages, while 10 entries give exactly 2.
                if (appItems.size % columns == 0) appItems.size / columns else (appItems.size / columns) + 1
            }
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_layout_recyclerview, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(context, columns)
        recyclerView.adapter = AppMenuAdapter(
            context,
            appItems.subList(
                columns * position,
                if (columns * position + columns <= appItems.size) position * columns + columns else appItems.size
            )
        )
        // The page has to be added to the container here, because destroyItem removes the same
        // view object later.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
