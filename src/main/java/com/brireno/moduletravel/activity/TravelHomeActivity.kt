/*
 * Hosts two tab fragments in one container: checking a tab in the radio group routes through
 * onCheckedChanged to switchFragment, which hides both fragments and then shows or first adds the
 * chosen one. The input button opens InputActivity, and an OK result from it switches back to the
 * home tab.
 */
package com.brireno.moduletravel.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.drawerlayout.widget.DrawerLayout
import app.travel.module.IdRes
import app.travel.module.LayoutIds
import app.travel.ui.HomeFragment
import app.travel.ui.TravelMenuFragment
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.StatusBarUtils

class TravelHomeActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {
    public override fun init() {
        // The listener is set before check so that the initial check reaches onCheckedChanged and
        // the home fragment is added; in the reverse order no fragment would be shown.
        findViewById<RadioGroup>(IdRes.tabGroup).setOnCheckedChangeListener(this)
        findViewById<RadioGroup>(IdRes.tabGroup).check(IdRes.homeTab)

        findViewById<ImageView>(IdRes.inputButton).setOnClickListenerWithTrigger {
            InputActivity.startForResult(this, 18)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is not checked, so any OK result selects the home tab; check does
        // nothing if home is already selected.
        if (resultCode == Activity.RESULT_OK) {
            findViewById<RadioGroup>(IdRes.tabGroup).check(IdRes.homeTab)
        }
    }

    override fun onCheckedChanged(radioGroup: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            IdRes.homeTab -> {
                switchFragment(0)
            }

            IdRes.menuTab -> {
                switchFragment(1)
            }
        }
    }

    private fun switchFragment(targetIndex: Int) {
        // When a field is null, an existing fragment of that type in the fragment manager, such as
        // one restored after recreation, is reused instead of adding a duplicate.
        if (firstFragment == null) firstFragment = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        if (secondFragment == null) secondFragment = supportFragmentManager.fragments.filterIsInstance<TravelMenuFragment>().firstOrNull()
        val transaction = supportFragmentManager.beginTransaction()
        firstFragment?.let {
            transaction.hide(it)
        }
        secondFragment?.let {
            transaction.hide(it)
        }
        // Both fragments are already hidden here, so an index other than 0 or 1 leaves neither
        // shown.
        when (targetIndex) {
            0 -> {
                if (firstFragment == null) {
                    firstFragment = HomeFragment()
                    transaction.add(IdRes.fragmentContainer, firstFragment!!)
                } else {
                    transaction.show(firstFragment!!)
                }
            }
            1 -> {
                if (secondFragment == null) {
                    secondFragment = TravelMenuFragment()
                    transaction.add(IdRes.fragmentContainer, secondFragment!!)
                } else {
                    transaction.show(secondFragment!!)
                }
            }
        }
        transaction.commit()
    }

    private var secondFragment: TravelMenuFragment? = null
    private var firstFragment: HomeFragment? = null

    override fun getLayoutID(): Int {
        return LayoutIds.activityTravelHome
    }


    override fun setStatusBar() {
        StatusBarUtils.setTransparentForDrawerLayout(this, findViewById<DrawerLayout>(IdRes.drawerLayout))
        StatusBarUtils.setLightMode(this)
    }


}
