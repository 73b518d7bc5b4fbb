/*
 * Click listeners that drop repeated taps by keeping the time of the last handled click in a tag
 * on the view.
 */
package com.brireno.modulebase.extension

import android.os.SystemClock
import android.view.View
import com.brireno.modulebase.R

/**
 * Clicks closer than [delay] ms to the last handled one are ignored.
 */
fun <T : View> T.setOnClickListenerWithTrigger(delay: Long = 500, action: (T) -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        val last = getTag(R.id.common_click_trigger) as? Long
        // The time is stored only when the action runs, so the gap counts from the last handled
        // click. With delay 500, taps at 0, 300 and 600 ms run at 0 and 600.
        if (last == null || now - last >= delay) {
            setTag(R.id.common_click_trigger, now)
            action(this)
        }
    }
}

@JvmName("setOnClickListenerWithTriggerOn")
fun <T : View> setOnClickListenerWithTrigger(view: T?, delay: Long = 500, action: (T) -> Unit) {
    view?.setOnClickListenerWithTrigger(delay, action)
}
