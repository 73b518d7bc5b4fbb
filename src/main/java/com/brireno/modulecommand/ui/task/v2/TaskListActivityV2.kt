/*
 * Tabbed task list. A ViewPager2 shows one TypedFragment per entry in the task_tab_titles string
 * array, and TabLayoutMediator labels each tab with the same title. The title bar's left icon
 * closes the screen, and its right icon does nothing.
 */
package com.brireno.modulecommand.ui.task.v2

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.task.fragment.TypedFragment

class TaskListActivityV2 : BaseActivity() {

    /**
     * Lazy so resources is first read in init, after the activity has a context. Reading it in a
     * property initializer would run too early.
     */
    private val tabTitles: Array<String> by lazy { resources.getStringArray(R.array.task_tab_titles) }

    /**
     * Keyed by page position, so a repeated createFragment call for a position returns the
     * fragment made earlier instead of a new one.
     */
    private val fragments: MutableMap<Int, TypedFragment> = mutableMapOf()

    override fun getLayoutID(): Int {
        return R.layout.activity_task_list_v2
    }

    override fun init() {
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightImageClicked() {
            }

        })

        findViewById<ViewPager2>(R.id.mPager).apply {
            adapter = object : FragmentStateAdapter(supportFragmentManager,this@TaskListActivityV2.lifecycle){
                override fun createFragment(position: Int): Fragment {
                    // The !! cannot fail here because containsKey was checked first.
                    return if (fragments.containsKey(position)) fragments[position]!!
                    else {
                         // Each fragment receives its position and its tab title, for example
                         // position 1 with the second string in the array.
                         val t = TypedFragment.newInstance(position, tabTitles[position])
                         fragments[position] = t
                         t
                    }
                }

                // The page count equals the number of titles, which keeps tabs and pages aligned.
                override fun getItemCount(): Int {
                    return tabTitles.size
                }
            }
        }

        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        // This is the same ViewPager2 that was given its adapter above.
        val viewPager2 = findViewById<ViewPager2>(R.id.mPager)
        // attach must run after the adapter is set, because TabLayoutMediator throws if the
        // ViewPager2 has no adapter.
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }
}
