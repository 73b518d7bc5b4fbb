/*
 * Test-side driver shared by every Robolectric test class. server() starts one stub server per JVM
 * and points the app's URL setting at it. launch() resets library singletons and starts
 * LaunchActivity, and asked()/next() pick up the intents a screen records, so the test starts the
 * following activity itself. idleUntil() is the one waiting loop: it pumps the paused main looper
 * and rethrows what other threads reported through the handler that launch() installs, so that
 * reporting only works once launch() has run. texts() and screenshot() read a screen as it is
 * shown.
 */
package com.brireno.oneapp.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.oneapp.ui.LaunchActivity
import com.liulishuo.okdownload.OkDownloadProvider
import com.bumptech.glide.Glide
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubserver.StubServer
import stubserver.Store

/**
 * The test host's part: the stub server on 127.0.0.1 (the app is pointed at it through the setting
 * BuildConfigHelper reads), the launcher's tap, starting the activities the app asks for, and
 * reading what a screen shows.
 */
object Host {

    /**
     * Set by the first server() call and returned by every later one, so all test classes in the
     * JVM share one server and its store.
     */
    private var running: StubServer? = null
    /**
     * Written on whichever thread failed and read and cleared on the test thread in idleUntil; a
     * later error replaces an earlier one that was not yet read.
     */
    @Volatile
    private var uncaught: Throwable? = null
    /**
     * The application Glide was last rebuilt for; a different application object means Glide still
     * holds an earlier test's context.
     */
    private var glideApp: android.app.Application? = null

    /** Starts the stub server once per test JVM; call before the app is created (@BeforeClass). */
    fun server(): StubServer {
        running?.let { return it }
        val s = StubServer(Store.seeded()).start(0)
        System.setProperty(BuildConfigHelper.URL_SETTING, s.baseUrl())
        running = s
        return s
    }

    /**
     * LaunchActivity started as the launcher starts it. The manifest's content providers are
     * created first, as Android does at process start (Robolectric creates them only on first
     * use): okdownload's provider hands the library its context.
     */
    fun launch(): ActivityController<LaunchActivity> {
        // an exception on another thread fails the running test (in idleUntil) instead of letting
        // the app's crash reporter end the test JVM; a download of an earlier test's app, whose
        // okdownload singleton is made anew below, finishing on the new one is not this test's
        Thread.setDefaultUncaughtExceptionHandler { _, e -> if (e.message != "Call wasn't in-flight!") uncaught = e }
        // A new provider instance is registered for the current application on every launch.
        Robolectric.setupContentProvider(OkDownloadProvider::class.java, "com.brireno.oneapp.com.liulishuo.okdownload")
        // Glide's singleton would keep the context of an earlier test's application: made anew
        // for this one (once) before any screen asks for it. The old one is let go, not torn
        // down: an earlier test's views, woken by its late background work, may still load
        // images on its pools while this test runs (tearDown shut them: RejectedExecution)
        if (glideApp !== RuntimeEnvironment.getApplication()) {
            // Clears Glide's static instance by reflection so that the get() below builds a new
            // one bound to this test's application.
            Glide::class.java.getDeclaredField("glide").apply { isAccessible = true }.set(null, null)
            Glide.get(RuntimeEnvironment.getApplication())
            glideApp = RuntimeEnvironment.getApplication()
        }
        // so is okdownload's (its download store lives in the earlier application's files)
        com.liulishuo.okdownload.OkDownload::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // and FileProvider's roots (its cache keeps the directories of the first application that asked)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // The launcher's action and category, so LaunchActivity receives the same kind of intent
        // as on a real tap.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), LaunchActivity::class.java)
        // setup() takes the activity through create, start, resume and visible, so by the time it
        // is returned it may already have asked for its next screen.
        return Robolectric.buildActivity(LaunchActivity::class.java, intent).setup()
    }

    /**
     * A returning user: the guide was seen and the app holds a refresh token of [userId] from the
     * stub server; LaunchActivity then resumes the session through the app's own code and shows
     * MainActivity, which is returned.
     */
    fun signedIn(userId: String): Activity {
        // These two writes mark the guide as seen, and the refresh token is one the store has just
        // granted for userId, so the app's own refresh request succeeds.
        SharePreHelper.getInstance().setBooleanData("_show_guide_view", false)
        SharePreHelper.getInstance().setLongData("_guide_version_code", 1)
        SharePreHelper.getInstance().setTextData("_refresh_token", server().store.grantRefreshToken(userId))
        // launch() has to come after the writes, because LaunchActivity reads them while it is set
        // up.
        return next(launch().get())
    }

    /** Runs the main looper until [done] holds (background work is given time), or fails. */
    fun idleUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
        // A wall-clock deadline, because the paused looper does not move real time; the sleep
        // below is what gives background threads time to work.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs every main-looper task that is due, including results that background threads
            // posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle()
            // Checked before done(), so a background failure is reported even in a pass where the
            // condition already holds.
            uncaught?.let { uncaught = null; throw AssertionError("uncaught on another thread", it) }
            if (done()) return
            // With the default 30 000 ms and a 20 ms sleep, this allows at most about 1500 passes
            // before it fails with IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** The app screen [from] asked to start, once it asks (not started here). */
    fun asked(from: Activity, timeoutMs: Long = 30_000): Intent {
        var intent: Intent? = null
        idleUntil(timeoutMs) {
            // nextStartedActivity removes the intent from the shadow's queue, so each call sees
            // the next recorded start and an intent once taken is not returned again.
            intent = shadowOf(from).nextStartedActivity
            // a system screen (the permission request) is not one of the app's: passed over
            while (intent != null && intent!!.component == null) intent = shadowOf(from).nextStartedActivity
            intent != null
        }
        // Cannot be null here, because idleUntil returns only after the condition saw an intent
        // and throws on timeout.
        return intent!!
    }

    /** The next activity [from] asked to start, once it asks, started and shown. */
    fun next(from: Activity, timeoutMs: Long = 30_000): Activity {
        val intent = asked(from, timeoutMs)
        // The class is loaded by its name, so the intent must name an Activity subclass or
        // asSubclass throws ClassCastException.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // Idles once more so that work the new screen posted during set-up has run before the
        // screen is returned.
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    /** The tab of the main screen [main] that shows [name]. */
    fun tab(main: Activity, name: String): View {
        val bar = main.findViewById<ViewGroup>(com.brireno.oneapp.R.id.navigation_bar)
        // Matches a tab by the exact text of one of its TextViews; first() throws
        // NoSuchElementException when no tab has that text.
        return (0 until bar.childCount).map { bar.getChildAt(it) }.first { name in texts(it) }
    }

    /** The texts of the visible TextViews (and subclasses) under [view], in layout order. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // An invisible or gone view hides its whole subtree, so the walk stops there.
            if (v.visibility != View.VISIBLE) return
            // The walk is depth-first, parent before children and children by index, so the order
            // follows the child order rather than the position on screen.
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** A PNG of the activity's window under target/, laid out at a phone's size. */
    fun screenshot(activity: Activity, name: String): File {
        val root = activity.window.decorView
        // The decor view is measured EXACTLY at 1080 by 1920 pixels, so the picture does not
        // depend on Robolectric's default display size.
        val width = 1080
        val height = 1920
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative, so the file lands under the working directory of the test run, and
        // an earlier file with the same name is overwritten.
        val file = File("target/screenshots/$name.png")
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality value has no effect; use closes the stream even when
        // compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
