/*
 * Hosts four OaFragment lists under a four-tab TabLayout and keeps only the selected one visible.
 * init builds the tabs, each tagged with its index, and routes selection to showTab. showTab runs
 * one transaction: it creates or reuses all four fragments, hides them all, then shows the one at
 * the given position. The "type" extra reaches only the fragment at position 0, and onChange
 * rewrites a tab's label with a count capped at 99+.
 */
package com.brireno.moduleuser.ui.activity.oa

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduleuser.R
import app.user.listener.change.PositionChangeListener
import oa.fragment.OaFragment
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.modulerouter.provider.WebProvider
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class OaActivity : BaseActivity(), PositionChangeListener, CoroutineScope {

    companion object {
        /**
         * Only "type" is put in the intent, so an activity started here opens on tab 0 because
         * init reads "index" with a default of 0.
         */
        @JvmStatic
        fun start(context: Context, type: String) {
            context.startActivity(
                Intent(context, OaActivity::class.java)
                    .putExtra("type", type)
            )
        }
    }

    /**
     * Comes from MainScope, so coroutines launched through this activity's CoroutineScope run on
     * the main dispatcher under a SupervisorJob.
     */
    private val scope = MainScope()

    private val tabTitles = listOf("待审", "待阅", "已处理", "我发起")
    /**
     * All four fields are set together by addFragmentsIfNeeded, either to a fragment the
     * FragmentManager already holds under the matching tag or to a new instance.
     */
    private lateinit var pendingFragment: OaFragment
    private lateinit var readFragment: OaFragment
    private lateinit var finishFragment: OaFragment
    private lateinit var initiatedFragment: OaFragment

    override fun getLayoutID(): Int {
        return R.layout.activity_oa
    }

    override fun init() {
        val position = intent.getIntExtra("index", 0)

        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                super.onLeftImageClicked()
                finish()
            }

            override fun onRightImageClicked() {
                super.onRightImageClicked()
                ARouter.getInstance().navigation(HomeProvider::class.java)?.openHome(this@OaActivity)
            }
        })

        // Each tab's tag is its index, and onTabSelected casts it back to Int to choose the
        // fragment; e.g. the third tab has tag 2 and shows finishFragment.
        tabTitles.forEachIndexed { index, title ->
            findViewById<TabLayout>(R.id.tabLayout).addTab(
                findViewById<TabLayout>(R.id.tabLayout).newTab()
                    .setText(title)
                    .setTag(index)
            )
        }
        setupTabDividers()
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // showTab also calls select(), and this listener calls showTab, so selecting a tab
                // from code re-enters this method once.
                showTab(tab?.tag as Int)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        showTab(position)

        // 当前是否有申请位置信息的权限
        if (!FeaturesUtils.hasPermission(FeaturesEnum.AddSignInLocation)) {
            findViewById<ImageView>(R.id.addIv).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.addIv).visibility = View.VISIBLE
        }
        // 申请位置信息
        findViewById<ImageView>(R.id.addIv).setOnClickListenerWithTrigger {
            ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(
                this@OaActivity,
                "",
                AppSettingUtil.getInstance().applyLocationUrl
            )
        }
    }

    private fun showTab(position: Int) {
        // Selecting a tab that is not selected fires onTabSelected, which calls showTab again for
        // the same position. In that nested call the tab is already selected, so only
        // onTabReselected runs and the recursion ends.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.let { it.select() }
        val transaction = supportFragmentManager.beginTransaction()

        // 添加尚未创建的 Fragment 并隐藏所有 Fragment
        addFragmentsIfNeeded(transaction)
        // Hide and show are queued in the same transaction, so the fragment hidden here and shown
        // below ends up visible.
        hideFragments(transaction)

        // 显示当前 Fragment
        when (position) {
            // A position outside 0..3 matches no branch, which leaves all four fragments hidden.
            0 -> if (::pendingFragment.isInitialized) {
                transaction.show(pendingFragment)
            } else {
                pendingFragment = OaFragment.newInstance(position, intent.getStringExtra("type"))
                transaction.add(R.id.container, pendingFragment, "pending")
            }

            1 -> if (::readFragment.isInitialized) {
                transaction.show(readFragment)
            } else {
                readFragment = OaFragment.newInstance(position)
                transaction.add(R.id.container, readFragment, "read")
            }

            2 -> if (::finishFragment.isInitialized) {
                transaction.show(finishFragment)
            } else {
                finishFragment = OaFragment.newInstance(position)
                transaction.add(R.id.container, finishFragment, "finish")
            }

            3 -> if (::initiatedFragment.isInitialized) {
                transaction.show(initiatedFragment)
            } else {
                initiatedFragment = OaFragment.newInstance(position)
                transaction.add(R.id.container, initiatedFragment, "initiated")
            }
        }

        // A single commit applies the adds, hides and the show together.
        transaction.commit()
    }

    /**
     * Fields are checked first because they survive between calls. Tags are searched next because
     * fields are empty after recreation while the fragments may still exist.
     */
    private fun addFragmentsIfNeeded(transaction: FragmentTransaction) {
        if (!::pendingFragment.isInitialized) {
            pendingFragment = (supportFragmentManager.findFragmentByTag("pending") as? OaFragment)
                ?: OaFragment.newInstance(0, intent.getStringExtra("type"))
                    .also { transaction.add(R.id.container, it, "pending") }
        }
        if (!::readFragment.isInitialized) {
            readFragment = (supportFragmentManager.findFragmentByTag("read") as? OaFragment)
                ?: OaFragment.newInstance(1).also { transaction.add(R.id.container, it, "read") }
        }
        if (!::finishFragment.isInitialized) {
            finishFragment = (supportFragmentManager.findFragmentByTag("finish") as? OaFragment)
                ?: OaFragment.newInstance(2).also { transaction.add(R.id.container, it, "finish") }
        }
        if (!::initiatedFragment.isInitialized) {
            initiatedFragment = (supportFragmentManager.findFragmentByTag("initiated") as? OaFragment)
                ?: OaFragment.newInstance(3).also { transaction.add(R.id.container, it, "initiated") }
        }
    }

    //隐藏所有Fragment
    private fun hideFragments(transaction: FragmentTransaction) {
        if (::pendingFragment.isInitialized) transaction.hide(pendingFragment)
        if (::readFragment.isInitialized) transaction.hide(readFragment)
        if (::finishFragment.isInitialized) transaction.hide(finishFragment)
        if (::initiatedFragment.isInitialized) transaction.hide(initiatedFragment)
    }

    private fun setupTabDividers() {
        // 获取 TabLayout 的子视图
        val tabStrip = findViewById<TabLayout>(R.id.tabLayout).getChildAt(0) as LinearLayout

        tabStrip.apply {
            // 设置分隔符模式为 MIDDLE
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            // 设置分隔符样式
            dividerDrawable = ContextCompat.getDrawable(this@OaActivity, R.drawable.tab_divider)
            // 设置分隔符间距
            dividerPadding = TransitionPx.dip2px(this@OaActivity, 15f)
        }
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Each call rebuilds the label from the base title, so counts never pile up. For example,
     * count 5 gives the base title followed by "(5)", and count 120 gives the base title followed
     * by "(99+)". index must be 0..3 to fall within tabTitles.
     */
    override fun onChange(index: Int, count: Int) {
        findViewById<TabLayout>(R.id.tabLayout)?.let {
            it.getTabAt(index)?.let { tab ->
                tab.setText(tabTitles[index] + "(${if (count > 99) "99+" else count})")
            }
        }
    }
}
