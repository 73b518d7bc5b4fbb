package com.brireno.modulecommand.ui.task

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.ui.task.fragment.TaskListFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 指令列表
 */

class TaskListActivity : BaseActivity(), CoroutineScope {

    /**
     * Kept separately because onNewIntent refreshes this list directly. It is the middle tab,
     * index 1.
     */
    private var createFragment: TaskListFragment? = null

    /**
     * Runs on the main thread, so updateReadStatus can touch views after the network call. It is
     * cancelled in onDestroy.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    companion object {

        fun start(context: Context, isReceive: Boolean) {
            val intent = Intent(context, TaskListActivity::class.java)
            intent.putExtra("isReceive", isReceive)
            context.startActivity(intent)
        }
    }

    override fun getLayoutID(): Int = R.layout.m_command_activity_task_list

    override fun init() {
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        setTitleBarBackEnable(titleBar)

        val fragmentList = ArrayList<Fragment>()
        // Page order is EXECUTOR, CREATE, CC. Indexes 0, 1 and 2 are relied on by tabTitles,
        // onResume and onNewIntent.
        createFragment = TaskListFragment.newInstance("CREATE")
        fragmentList.add(TaskListFragment.newInstance("EXECUTOR"))
        fragmentList.add(createFragment!!)
        fragmentList.add(TaskListFragment.newInstance("CC"))
        val tabLayout = findViewById<TabLayout>(R.id.mTabLayout)
        tabLayout.setupWithViewPager(findViewById(R.id.task_content_viewpager))
        // A limit equal to the page count keeps all three pages alive while swiping.
        findViewById<ViewPager>(R.id.task_content_viewpager).offscreenPageLimit = fragmentList.size
        findViewById<ViewPager>(R.id.task_content_viewpager).adapter =
            FragmentViewPagerAdapter(fragmentList, supportFragmentManager)
        // A missing extra counts as true and opens tab 0.
        val isReceive = intent.getBooleanExtra("isReceive", true)
        findViewById<ViewPager>(R.id.task_content_viewpager).currentItem = if (isReceive) 0 else 1
        val tabTitles = arrayOf("指派给我的", "我指派的", "抄送给我的")
        tabTitles.forEachIndexed { index, title ->
            val tabView = tabLayout.getTabAt(index)?.apply {
                setCustomView(R.layout.item_command_tab_layout)
            }
            val titleTV = tabView?.customView?.findViewById<TextView>(R.id.titleTV)
            titleTV?.text = title
            // The colours match TabChangeListener. The listener is added only after this loop, so
            // the starting colours are set here.
            if (index == 0) {
                titleTV?.setTextColor(Color.parseColor("#4AB16D"))
            } else {
                titleTV?.setTextColor(Color.parseColor("#1D1D1D"))
            }
        }
        tabLayout.addOnTabSelectedListener(TabChangeListener())

        findViewById<ImageView>(R.id.mPublish).setOnClickListenerWithTrigger {
            TaskDispatchActivity.start(this@TaskListActivity)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // When this activity gets a new intent, the created-tasks list reloads and its tab is
        // shown.
        createFragment?.refreshTasks()
        findViewById<ViewPager>(R.id.task_content_viewpager).currentItem = 1;
    }

    override fun onResume() {
        super.onResume()
        val tabLayout = findViewById<TabLayout>(R.id.mTabLayout)
        // Only tabs 0 and 2 are checked for a read dot. Tab 1 never shows one.
        val executor = tabLayout.getTabAt(0)?.customView?.findViewById<View>(R.id.message_view)
        val cc = tabLayout.getTabAt(2)?.customView?.findViewById<View>(R.id.message_view)
        updateReadStatus(executor, "EXECUTOR")
        updateReadStatus(cc, "CC")
    }

    private fun updateReadStatus(view: View?, type: String) {
        view?:return
        // Defaults to read. A failed call, a code other than "0000" or a null body all leave the
        // dot hidden.
        var executorRead = true
        launch {
            try {
                val response = CommandDataManager.instance(this@TaskListActivity).isTaskRead(type)
                if (response.code == "0000") {
                    executorRead = response.body ?: true
                }
            } catch (e: Exception) {
            } finally {
                // Runs on every outcome, so the dot is visible only when the server answered
                // false.
                view.visibility = if (executorRead) View.INVISIBLE else View.VISIBLE
            }
        }
    }

    /**
     * Swaps a tab title between green (selected) and dark grey (unselected).
     */
    private class TabChangeListener : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(R.id.titleTV)
                ?.setTextColor(Color.parseColor("#1D1D1D"))
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.customView?.findViewById<TextView>(R.id.titleTV)
                ?.setTextColor(Color.parseColor("#4AB16D"))
        }

    }

}
