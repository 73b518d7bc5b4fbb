/*
 * Shows feedback lists in three tabs using a `ViewPager2` linked to a `TabLayout`. Each page is a
 * `FeedbackListFragment` built from its position and cached in `fragments`. Activity results are
 * forwarded to every cached fragment.
 */
package com.brireno.oneapp.ui.feedback

import android.content.Context
import android.content.Intent

import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.view.TitleBar
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.ui.fragment.FeedbackListFragment

class FeedbackListActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, FeedbackListActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Keyed by page position, so `createFragment` returns the same instance and `onActivityResult`
     * can reach it.
     */
    private val fragments = HashMap<Int, FeedbackListFragment>()

    private val tabTitles = listOf("全部", "处理中", "已处理")

    override fun getLayoutID(): Int {
        return R.layout.activity_feedback_list_v2
    }

    override fun init() {
        findViewById<TitleBar>(ViewIds.titleBar).setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }
        })

        val pager = findViewById<ViewPager2>(ViewIds.mPager)

        pager.adapter = object : FragmentStateAdapter(this.supportFragmentManager, this.lifecycle) {
            override fun getItemCount(): Int {
                return tabTitles.size
            }

            override fun createFragment(position: Int): FeedbackListFragment {
                return if (fragments.containsKey(position)) {
                    fragments[position]!!
                } else {
                    // The position (0, 1 or 2) follows the order of `tabTitles`.
                    fragments[position] = FeedbackListFragment.newInstance(position)
                    return fragments[position]!!
                }
            }
        }

        TabLayoutMediator(
            findViewById(ViewIds.tabLayout),
            pager
        ) { tab, position -> tab.text = (tabTitles[position]) }.attach()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        L.i("---- activity $requestCode  $resultCode")
        // Every cached fragment receives each result, whatever the request code. Pages not yet
        // created are not in the map and get nothing.
        fragments.forEach {
            it.value.onActivityResult(requestCode, resultCode, data)
        }

    }
}
