/*
 * Shared helpers for the command module's Robolectric tests: tapping a view by its shown text,
 * opening the next screen with the stub server held, signing in again with an empty start queue,
 * and waiting out a click debounce.
 */
package com.brireno.modulecommand

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brireno.oneapp.host.Host
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helper: taps the view showing [text] under [root] as a finger would (its nearest clickable ancestor). */
fun tapText(root: View, text: String) {
    // Depth-first in child order; a hidden view hides its whole subtree, and the match is on the
    // exact full text.
    fun find(v: View): View? {
        if (v.visibility != View.VISIBLE) return null
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
        return null
    }
    var v: View? = find(root) ?: error("no view shows \"$text\"")
    // Climbs parents until one is clickable; if none is, v ends as null and the !! throws.
    while (v != null && !v.isClickable) v = v.parent as? View
    v!!.performClick()
}

/**
 * Host.next, with the stub server held until the new screen has been laid out once: on a device the
 * first frame comes before any answer, while Robolectric's paused looper would run an answer that
 * is already queued first.
 */
fun nextLaidOut(from: Activity): Activity = synchronized(Host.server().store) { Host.next(from) }

/** Host.signedIn, after dropping the starts left unread by earlier steps (Host.next reads the oldest). */
fun signedInAgain(userId: String): Activity {
    // Drains every pending started-activity intent; the loop body does nothing.
    while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) continue
    return Host.signedIn(userId)
}

/** Lets the debounce of setOnClickListenerWithTrigger pass before the next tap on the same view. */
fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
