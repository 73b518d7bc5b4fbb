/*
 * Shows a logout notice whose only exit, since back presses are swallowed, is the OK button, which
 * opens MainActivity with msgType 0002 and closes this screen.
 */
package com.brireno.oneapp.ui

import android.content.Intent
import com.brireno.modulebase.base.BaseActivity
import com.brireno.oneapp.R
import kotlinx.android.synthetic.main.activity_logout.*

class LogoutActivity : BaseActivity() {

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun init() {
        tv_ok.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra("msgType", "0002")
            startActivity(intent)
            finish()
            // Called after finish so the fade animations apply to this screen's exit.
            overridePendingTransition(R.anim.common_alpha_in, R.anim.common_alpha_out)
        }
    }

    override fun getLayoutID(): Int{
        return R.layout.activity_logout
    }

}
