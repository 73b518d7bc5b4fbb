/*
 * Shows an attendance screen with a "year-month" title, a two-tab strip and up/down arrows. init
 * wires the arrow and back clicks, sets the title from the device clock, builds the tabs from a
 * string array and opens tab 0. showTab adds each fragment once under a tag, then switches between
 * them by hiding both and showing one. Day changes come back through onDayChange, which updates
 * the title and currentMonth and passes the month to the anomaly fragment. Arrow clicks pass a
 * direction string to the calendar list fragment.
 */
package com.brireno.moduleuser.ui.activity.synergy.sign

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import app.module.user.ArrayRes
import app.resources.ColorRes
import app.resources.DrawableRes
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.anomaly.AnomalyFragment
import app.user.anomaly.SignInCalendarFragment
import app.user.listener.DateChangeListener
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.TransitionPx
import java.util.Calendar

class UserAttendanceActivity : BaseActivity(), View.OnClickListener,
    DateChangeListener {
    /**
     * Month counted from 1 (1 to 12). showTab subtracts 1 again when it creates the anomaly
     * fragment.
     */
    private var currentMonth = 0
    private var currentYear: Int? = null
    private var listFragment: SignInCalendarFragment? = null
    private var monthFragment: AnomalyFragment? = null

    /**
     * month arrives counted from 0. For example, month = 8 gives currentMonth 9 and a title ending
     * in "-09".
     */
    override fun onDayChange(year: Int, month: Int, state: Int) {
        findViewById<TextView>(ViewIds.titleTimeTv).text =
            year.toString() + "-" + (if (month + 1 < 10) "0" + (month + 1) else "" + (month + 1))
        currentMonth = month + 1
        // Skipped while the anomaly tab has never been opened, because monthFragment is still null
        // then.
        monthFragment?.loadMonth(year, month)
        // State 0 and state 1 choose between two arrow icon sets. Any other value leaves the icons
        // unchanged.
        when (state) {
            0 -> {
                findViewById<ImageView>(ViewIds.upIv).setImageResource(DrawableRes.arrowUpDefault)
                findViewById<ImageView>(ViewIds.downIv).setImageResource(DrawableRes.arrowDownDefault)
            }
            1 -> {
                findViewById<ImageView>(ViewIds.upIv).setImageResource(DrawableRes.arrowUpAlternate)
                findViewById<ImageView>(ViewIds.downIv).setImageResource(DrawableRes.arrowDownAlternate)
            }
        }
    }

    /**
     * Converts Calendar's month, which counts from 0, and pads it. For example, MONTH = 2 gives
     * "...-03".
     */
    private fun currentYearMonth(): String {
        val calendar = Calendar.getInstance()
        val month = calendar.get(Calendar.MONTH) + 1
        return "${calendar.get(Calendar.YEAR)}-${if (month < 10) "0$month" else "$month"}"
    }

    /**
     * Expects a month counted from 1. Single digits get a leading zero: 7 gives "year-07", and 12
     * stays "year-12".
     */
    private fun formatYearMonth(year: Int, month: Int): String {
        return "$year-${if (month < 10) "0$month" else "$month"}"
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        listFragment?.let { transaction.hide(it) }
        monthFragment?.let { transaction.hide(it) }
    }

    /**
     * The fragments are looked up by tag first, so ones the fragment manager restored are reused
     * rather than added twice. An index that is null or not 0 or 1 hides both fragments and shows
     * neither.
     */
    private fun showTab(index: Int?) {
        val transaction = supportFragmentManager.beginTransaction()
        listFragment = listFragment ?: supportFragmentManager.findFragmentByTag(TAG_LIST) as? SignInCalendarFragment
        monthFragment = monthFragment ?: supportFragmentManager.findFragmentByTag(TAG_MONTH) as? AnomalyFragment
        hideFragments(transaction)
        if (index == 0) {
            if (listFragment == null) {
                listFragment = SignInCalendarFragment.newInstance("")
                transaction.add(ViewIds.fragmentContainer, listFragment!!, TAG_LIST)
            }
            transaction.show(listFragment!!)
        } else if (index == 1) {
            if (monthFragment == null) {
                // Uses currentMonth as it is when the fragment is created. Later months reach it
                // through loadMonth in onDayChange.
                monthFragment = AnomalyFragment.newInstance(currentMonth - 1)
                transaction.add(ViewIds.fragmentContainer, monthFragment!!, TAG_MONTH)
            }
            transaction.show(monthFragment!!)
        }
        // The transaction is only scheduled here. The hide and show take effect when the fragment
        // manager runs it.
        transaction.commit()
    }

    /**
     * Assumes the TabLayout's first child is its LinearLayout tab strip, otherwise the cast
     * throws. The divider padding is 15dp converted to pixels.
     */
    private fun styleTabDividers() {
        val tabStrip = findViewById<TabLayout>(ViewIds.tabLayout).getChildAt(0) as LinearLayout
        tabStrip.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        tabStrip.dividerDrawable = ContextCompat.getDrawable(this, ColorRes.tabDivider)
        tabStrip.dividerPadding = TransitionPx.dip2px(this, 15f)
    }

    override fun getLayoutID(): Int = LayoutRes.activityUserAttendance

    /**
     * Tabs are added before the selection listener is registered, so any selection made while
     * adding them does not call showTab. Tab 0 is therefore shown explicitly at the end.
     */
    override fun init() {
        findViewById<ImageView>(ViewIds.backIv).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.downIv).setOnClickListener(this)
        findViewById<ImageView>(ViewIds.upIv).setOnClickListener(this)
        val calendar = Calendar.getInstance()
        currentMonth = calendar.get(Calendar.MONTH) + 1
        currentYear = calendar.get(Calendar.YEAR)
        findViewById<TextView>(ViewIds.titleTimeTv).text = formatYearMonth(currentYear ?: calendar.get(Calendar.YEAR), currentMonth)
        findViewById<TextView>(ViewIds.titleTimeTv).text = currentYearMonth()
        val tabs = resources.getStringArray(ArrayRes.attendanceTabs)
        tabs.forEach {
            findViewById<TabLayout>(ViewIds.tabLayout).addTab(findViewById<TabLayout>(ViewIds.tabLayout).newTab().apply {
                text = it
            })
        }
        styleTabDividers()
        findViewById<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Tab position 0 shows the calendar list and position 1 shows the anomaly
                // fragment.
                showTab(tab?.position)
            }
        })
        showTab(0)
    }

    /**
     * Direction clicks go only to the list fragment, and the null-safe call skips them if it does
     * not exist.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.backIv -> {
                finish()
            }
            ViewIds.upIv -> {
                listFragment?.onMonthSwipe("up")
            }
            ViewIds.downIv -> {
                listFragment?.onMonthSwipe("down")
            }
        }
    }

    companion object {
        /**
         * Tags that let showTab find fragments already held by the fragment manager.
         */
        private const val TAG_LIST = "attendance_list"
        private const val TAG_MONTH = "attendance_month"

        fun start(context: Context) {
            val intent = Intent(context, UserAttendanceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
