/*
 * Hosts ProfileFragment as a standalone screen. init locks the layout's drawer closed and adds the
 * fragment into contentLt, and setStatusBar makes the status bar transparent over the drawer
 * layout in light mode.
 */
package com.brireno.oneapp.ui

import androidx.drawerlayout.widget.DrawerLayout
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.ui.v2.ProfileFragment

class ProfileActivity : BaseActivity() {
    override fun getLayoutID(): Int {
        return R.layout.activity_profile
    }

    override fun init() {
        findViewById<DrawerLayout>(ViewIds.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        val rt = supportFragmentManager.beginTransaction()
        // The fragment is added, not replaced, so each call to init puts a new ProfileFragment
        // into contentLt.
        rt.add(R.id.contentLt, ProfileFragment())
        rt.commit()
    }

    override fun setStatusBar() {
        val drawerLayout = findViewById<DrawerLayout>(ViewIds.drawerLayout)
        StatusBarUtils.setTransparentForDrawerLayout(this, drawerLayout)
        StatusBarUtils.setLightMode(this)
    }
}
