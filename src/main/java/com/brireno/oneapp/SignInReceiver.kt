/*
 * Opens SignInDialogActivity with the extras of each broadcast it receives, and ignores broadcasts
 * that carry no extras.
 */
package com.brireno.oneapp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brireno.oneapp.ui.sign.SignInDialogActivity

class SignInReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            val activity = Intent(context, SignInDialogActivity::class.java)
            activity.putExtras(bundle)
            // The new-task flag is required because the receiver's context is not an activity.
            activity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(activity)
        }
    }
}
