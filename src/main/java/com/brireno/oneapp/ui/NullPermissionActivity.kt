/*
 * Shows a no-permission notice whose single button opens LoginActivity and finishes this screen,
 * wired through setOnClickListenerWithTrigger instead of a plain click listener.
 */
package com.brireno.oneapp.ui

import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.oneapp.R
import kotlinx.android.synthetic.main.activity_null_permission.*

class NullPermissionActivity : BaseActivity() {
    override fun getLayoutID(): Int {
        return R.layout.activity_null_permission
    }

    override fun init() {
        tv_back_to_login.setOnClickListenerWithTrigger {
            startActivity(LoginActivity::class.java)
            finish()
        }
    }
}
