/*
 * Hosts three WarningListFragment pages in a ViewPager under a TabLayout with custom tab labels,
 * plus an add button that opens WarningEditActivity. init builds the pages and attaches them to
 * the pager. It then replaces each tab's view with a colored label, and TabColorListener recolors
 * that label on later selection changes. When the edit screen returns RESULT_OK for request 100,
 * only the second page, held in createFragment, is refreshed.
 */
package com.brireno.modulecommand.ui.warning

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.warning.fragment.WarningListFragment
import kotlinx.android.synthetic.main.activity_warning_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

class WarningListActivity : BaseActivity(), CoroutineScope by MainScope() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WarningListActivity::class.java))
        }
    }

    /**
     * Holds the second page so onActivityResult can refresh it; it is null until init runs.
     */
    var createFragment: WarningListFragment? = null

    override fun getLayoutID(): Int = R.layout.activity_warning_list

    override fun init() {
        title_bar.run {
            setTitleBarBackEnable(this)
            setTitle("客诉预警")
        }

        iv_add.setImageResource(R.drawable.icon_add)

        val fragments = arrayListOf<Fragment>()
        fragments.add(WarningListFragment.newInstance("1"))
        createFragment = WarningListFragment.newInstance("0")
        fragments.add(createFragment!!)
        fragments.add(WarningListFragment.newInstance("2"))

        tab_layout.setupWithViewPager(task_content_viewpager)

        // Keeps every page alive offscreen, so no fragment is recreated while swiping; with three
        // fragments the limit is 3.
        task_content_viewpager.offscreenPageLimit = fragments.size
        task_content_viewpager.adapter = FragmentViewPagerAdapter(fragments, supportFragmentManager)

        val tabText = arrayOf("我负责的", "我创建的", "我参与的")
        var index = 0
        // The tabs come from the adapter set just above, so the three getTabAt calls find them;
        // for a missing index getTabAt returns null and the safe calls skip that tab.
        for (str in tabText) {
            // The post-increment reads the old index, so after the first tab is fetched index is
            // 1, which the check below relies on.
            val tab = tab_layout.getTabAt(index++)
            tab?.setCustomView(R.layout.warning_list_tab)
            val textView = tab?.customView?.findViewById<TextView>(R.id.name)
            textView?.text = str

            // The first tab starts out selected
            if (index == 1) {
                textView?.setTextColor(Color.parseColor("#4AB16D"))
            } else {
                textView?.setTextColor(Color.parseColor("#1D1D1D"))
            }
        }

        // The listener is added only after the labels exist, so their starting colors are set by
        // hand in the loop above.
        tab_layout.addOnTabSelectedListener(TabColorListener())

        iv_add.setOnClickListenerWithTrigger {
            // Request code 100 must match the check in onActivityResult, or the refresh never
            // happens.
            startActivityForResult(WarningEditActivity::class.java, null, 100)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            createFragment?.refreshList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any coroutines started in this activity's MainScope so they do not outlive it.
        cancel()
    }

}
