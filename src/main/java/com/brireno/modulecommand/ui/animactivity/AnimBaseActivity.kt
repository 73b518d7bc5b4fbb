/*
 * Base activity that adds custom transitions. finish() plays back_enter/back_exit and
 * startActivity(Intent) plays enter/exit, each applied right after the super call.
 */
package com.brireno.modulecommand.ui.animactivity

import android.content.Intent
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulecommand.R

abstract class AnimBaseActivity : BaseActivity(){

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.back_enter,R.anim.back_exit)
    }

    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        overridePendingTransition(R.anim.enter,R.anim.exit)
    }
}
