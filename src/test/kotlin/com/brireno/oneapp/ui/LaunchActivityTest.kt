/*
 * Robolectric tests that start the app's launch screen against the server run by Host and check
 * which screen each start leads to. The preferences set before Host.launch() pick the branch. No
 * preferences gives the guide. A seen guide with no refresh token gives the login screen. A saved
 * refresh token gives the main screen, and a stored splash banner gives the ad. Host.next returns
 * the activity a screen started, and Host.asked returns the intent it asked for. Tests that change
 * the server's store or the local banner table undo the change in finally, so later tests in the
 * class start from the same data.
 */
package com.brireno.oneapp.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.moduleweb.ui.X5WebActivity
import com.brireno.oneapp.App
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.provider.HomeProviderImpl
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    companion object {
        /**
         * Runs once before any test, so the server exists before the first launch reads its
         * address; the first test checks that the app's configured URL is this server's base URL.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    @Test
    fun appStartsFromTheManifestPointedAtTheServer() {
        // Robolectric builds the application class named in the manifest, so this proves the test
        // runs the real App start-up.
        assertTrue(RuntimeEnvironment.getApplication() is App)
        assertEquals(Host.server().baseUrl(), BuildConfigHelper.getUrl())
        // the routes the build registered are found from the app's own start
        assertTrue(ARouter.getInstance().navigation(HomeProvider::class.java) is HomeProviderImpl)
    }

    @Test
    fun firstRunShowsTheGuide() {
        // No preferences are written here, so the launch takes the first-run branch.
        val next = Host.next(Host.launch().get())
        assertTrue(next is GuideActivity)
    }

    @Test
    fun guideSeenWithoutSessionGoesToLogin() {
        // Both values are written so the launch treats the guide as already seen; no refresh token
        // is stored, so the only way on is the login screen.
        SharePreHelper.getInstance().setBooleanData("_show_guide_view", false)
        SharePreHelper.getInstance().setLongData("_guide_version_code", 1)
        val next = Host.next(Host.launch().get())
        assertTrue(next is LoginActivity)
    }

    @Test
    fun savedRefreshTokenRefreshesTheSession() {
        SharePreHelper.getInstance().setBooleanData("_show_guide_view", false)
        SharePreHelper.getInstance().setLongData("_guide_version_code", 1)
        // The server issues a refresh token for u1001, and saving it as the app's own lets the
        // launch renew the session without a login.
        val oldToken = Host.server().store.grantRefreshToken("u1001")
        SharePreHelper.getInstance().setTextData("_refresh_token", oldToken)

        val next = Host.next(Host.launch().get())

        assertTrue(next is MainActivity)
        // The refresh rotates the token, so the saved value must differ from the one granted
        // above, and UserHelper must now hold the server's user.
        assertNotEquals(oldToken, SharePreHelper.getInstance().getTextData("_refresh_token"))
        assertEquals("u1001", UserHelper.getInstance().userId)
        assertEquals("张伟", UserHelper.getInstance().name)
    }

    @Test
    fun aFailedRequestAfterTheRefreshOpensTheLogInOnce() {
        SharePreHelper.getInstance().setBooleanData("_show_guide_view", false)
        SharePreHelper.getInstance().setLongData("_guide_version_code", 1)
        SharePreHelper.getInstance().setTextData("_refresh_token", Host.server().store.grantRefreshToken("u1001"))
        // without its roles the server fails the permission request (500)
        val user = Host.server().store.user("u1001")
        // The roles are removed from the shared store object itself, so the finally block must put
        // them back or every later test in the class would see this user without roles.
        val roles = user.remove("roles")
        try {
            val launch = Host.launch().get()
            assertEquals(LoginActivity::class.java.name, Host.asked(launch).component!!.className)
            // Two seconds of main-looper time give any delayed second navigation the chance to
            // fire; none may start, so the login screen opens only once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(null, shadowOf(launch).nextStartedActivity)
        } finally {
            user.add("roles", roles)
        }
    }

    @Test
    fun aSplashAdKeptByTheHomeScreenOpensOnTheNextStart() {
        val store = Host.server().store
        val link = Host.server().baseUrl() + "web/bridge"
        // The banner uses code APP_HP_QD and links to the server's bridge page, so tapping it must
        // start the web screen with exactly this URL.
        val ad = JsonParser.parseString("""{"id": "b9", "code": "APP_HP_QD", "title": "开工大吉", "image": "{base}web/files/plan.png",
            "url": "$link", "appType": 0, "bannerType": "3", "extFile": null, "adType": 0, "appId": null}""")
        val banners = AppDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).bannerDao()
        store.list("banners").add(ad)
        try {
            // the signed-in start's home screen keeps the banners it was sent
            Host.signedIn("u1001")
            // Waits for the local banner table's first row to hold a non-empty APP_HP_QD list,
            // which is what the next launch reads to show the ad.
            Host.idleUntil { runBlocking { banners.getAll() }.firstOrNull()?.APP_HP_QD?.isNotEmpty() == true }
            // the next start shows the ad; tapping it opens its link
            val first = Host.next(Host.launch().get())
            assertTrue(first is AdActivity)
            // The ad image gets its click listener only after loading, so clicking earlier would
            // do nothing.
            Host.idleUntil { first.findViewById<View>(R.id.adIv).hasOnClickListeners() }
            first.findViewById<View>(R.id.adIv).performClick()
            val web = Host.asked(first)
            assertEquals(X5WebActivity::class.java.name, web.component!!.className)
            assertEquals(link, web.getStringExtra("url"))
            // skipped, or left to count down (2 s), it goes on to the main screen
            val second = Host.next(Host.launch().get())
            second.findViewById<View>(R.id.ignoreTv).performClick()
            assertEquals(MainActivity::class.java.name, Host.asked(second).component!!.className)
            val third = Host.next(Host.launch().get())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(MainActivity::class.java.name, Host.asked(third).component!!.className)
        } finally {
            store.list("banners").remove(ad)
            // Clearing the table stops the ad from showing on starts in later tests.
            runBlocking { banners.deleteAll() } // the table outlives the test: later starts show no ad
        }
    }
}
