/*
 * Shows two tabs of examine lists, each an ExamineListFragment created with list type 1 or 2 and
 * the isCustomer flag. init reads the flag, draws dividers between the tabs, routes tab selection
 * to showTab and shows tab 0. showTab adds each fragment once under a fixed tag. It hides both
 * fragments and shows the selected one in a single transaction, so switching tabs keeps both
 * instances alive. The tags let it find fragments the FragmentManager already holds instead of
 * adding duplicates.
 */
package com.brireno.moduletravel.activity

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.TransitionPx
import com.brireno.modulebase.view.TitleBar
import com.brireno.moduletravel.R
import app.travel.ui.ExamineListFragment
import kotlinx.android.synthetic.main.travel_activity_my_examine.*

/**
 * 审核
 */
class MyExamineActivity : BaseActivity() {

    private var firstFragment: ExamineListFragment? = null
    private var secondFragment: ExamineListFragment? = null

    // Nullable, but init always sets it; getBooleanExtra yields true when the extra is missing.
    private var isCustomer: Boolean? = null

    override fun getLayoutID(): Int = R.layout.travel_activity_my_examine

    companion object {
        fun start(context: Context, isCustomer: Boolean) {
            val intent = Intent(context, MyExamineActivity::class.java)
            intent.putExtra("isCustomer", isCustomer)
            context.startActivity(intent)
        }
    }

    override fun init() {
        isCustomer = intent.getBooleanExtra("isCustomer", true)
        setLine()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                showTab(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })



        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })

        // The title is changed only for the non-customer case; otherwise the layout's title stays.
        if (isCustomer != null && !isCustomer!!) {
            findViewById<TitleBar>(R.id.title_bar).setTitle("审核")
        }

        // Tab 0 is shown directly here; later changes arrive through onTabSelected.
        showTab(0)
    }

    private fun showTab(index: Int?) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        // Looking up by tag recovers a fragment the FragmentManager still holds, for example after
        // the activity is recreated, so a second copy is not added over it.
        firstFragment = firstFragment ?: manager.findFragmentByTag("examine_1") as? ExamineListFragment
        secondFragment = secondFragment ?: manager.findFragmentByTag("examine_2") as? ExamineListFragment
        // Hiding both first leaves only the selected fragment visible; an index other than 0 or 1,
        // including null, leaves both hidden.
        hideFragments(transaction)
        when (index) {
            0 -> {
                if (firstFragment == null) {
                    // The first argument tells the two lists apart: 1 for the first tab, 2 for the
                    // second.
                    firstFragment = ExamineListFragment.newInstance(1, isCustomer ?: true)
                    transaction.add(R.id.framelayout, firstFragment!!, "examine_1")
                }
                transaction.show(firstFragment!!)
            }
            1 -> {
                if (secondFragment == null) {
                    secondFragment = ExamineListFragment.newInstance(2, isCustomer ?: true)
                    transaction.add(R.id.framelayout, secondFragment!!, "examine_2")
                }
                transaction.show(secondFragment!!)
            }
        }
        // commit schedules the hide, add and show steps to run together on the main thread.
        transaction.commit()
    }

    private fun hideFragments(transaction: FragmentTransaction) {
        firstFragment?.let {
            transaction.hide(it)
        }
        secondFragment?.let {
            transaction.hide(it)
        }
    }

    private fun setLine() {
        // The TabLayout's first child is the strip that holds the tab views; the dividers are set
        // on that LinearLayout.
        val tabLayout = tabLayout.getChildAt(0) as LinearLayout
        //setShowDividers 设置分割线显示位置 注意三个属性要配套
        tabLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE)
        tabLayout.dividerDrawable = ContextCompat.getDrawable(this, R.drawable.tab_line)
        // The divider padding is 15dp converted to pixels for this screen's density.
        tabLayout.dividerPadding = TransitionPx.dip2px(this, 15f)
    }
}
