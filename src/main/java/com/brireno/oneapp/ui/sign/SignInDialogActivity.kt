/*
 * Fills a small sign-in dialog screen from its launch extras and turns its buttons into RxBus
 * events that close the screen. With index 0 it also shows the time and address and links to the
 * attendance screen.
 */
package com.brireno.oneapp.ui.sign

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.rx.RxBus
import com.brireno.moduleuser.ui.activity.synergy.sign.UserAttendanceActivity
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.ruffian.library.widget.RTextView

class SignInDialogActivity :BaseActivity(){
    override fun getLayoutID(): Int = R.layout.activity_sign_dialog

    override fun init() {

        // Without extras nothing is bound, so neither button gets a listener.
        intent?.let {
            if (it.extras !=null){
                val extra = it.extras
                bindExtras(extra!!)
            }
        }
    }

    private fun bindExtras(extra :Bundle){
        // getInt returns 0 when "index" is missing, so a bundle without it still takes the time
        // and address branch.
        val index = extra.getInt("index")
        if (index == 0){
            findViewById<TextView>(ViewIds.timeTv).text = extra.getString("time")
            findViewById<TextView>(ViewIds.addressTv).text = extra.getString("address")
            findViewById<TextView>(ViewIds.attendanceTv).setOnClickListenerWithTrigger {
                RxBus.post("cn.nhdc.sigin.attendan")
                val intent = Intent(this, UserAttendanceActivity::class.java)
                startActivity(intent)
                finish()
            }
        }

        // Wired for every index: posts the sign event, then closes the screen.
        findViewById<RTextView>(ViewIds.signTv).setOnClickListenerWithTrigger {
            RxBus.post("cn.nhdc.oneapp.sign")
            finish()
        }
    }
}
