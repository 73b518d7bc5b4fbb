/*
 * End-to-end checks of the account flows against the stub server. Each test reaches a screen
 * through Host, types into fields and taps, waits with Host.idleUntil for the app's background
 * requests, and follows the screen it asks for with Host.next. The stub store is shared by every
 * test in the JVM, so the @After hook removes the password field that the reset and change tests
 * write, and tests that touch other shared state undo it themselves. SMS codes are read from the
 * store rather than guessed.
 */
package com.brireno.oneapp.ui

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.brireno.modulebase.utils.AESCrypt
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxBus
import com.brireno.oneapp.App
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.v2.CooperationFragment
import com.brireno.oneapp.ui.v2.DiscoverFragment
import com.brireno.oneapp.ui.v2.ProfileFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Log in (password, SMS, second factor), reset/change password, log out, the tabs. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    /**
     * A getter, so every use reads the store of the server that Host.server() returns, which is
     * the same instance after the first call.
     */
    private val store get() = Host.server().store

    @After
    fun restorePasswords() {
        // Removes passwordAes from all three users after every test, so a reset or change in one
        // test does not carry over into the next.
        for (id in listOf("u1001", "u1002", "u1003")) store.user(id).remove("passwordAes")
    }

    private fun loginScreen(): Activity {
        SharePreHelper.getInstance().setBooleanData("_show_guide_view", false)
        SharePreHelper.getInstance().setLongData("_guide_version_code", 1)
        // The guide flags send the start straight to login, and that screen is returned already
        // set up.
        return Host.next(Host.launch().get())
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    /** A tap; the clock moves on first, past the screens' double-tap guard. */
    private fun click(a: Activity, id: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        a.findViewById<View>(id).performClick()
    }

    private fun tabs(main: Activity): ViewGroup = main.findViewById(R.id.navigation_bar)

    /** Whether [a] asked for no screen of the app (the system's permission request aside). */
    private fun startedNothing(a: Activity): Boolean {
        while (true) {
            // Reading drains the recorded intents, so afterwards Host.next or asked on the same
            // screen sees only starts made later.
            val intent = shadowOf(a).nextStartedActivity ?: return true
            // Intents without a component, such as the permission request, are skipped; the first
            // intent that has a component ends the check as false.
            if (intent.component != null) return false
        }
    }

    private fun smsCode(mobile: String): String {
        var code: String? = null
        // The store records a code per mobile number once the app has asked for one; the wait
        // covers a request that is still in flight.
        Host.idleUntil { code = store.find("smsCodes", "mobile", mobile)?.get("code")?.asString; code != null }
        return code!!
    }

    private fun passwordLogIn(account: String, password: String): Activity {
        val login = loginScreen()
        type(login, R.id.account_et, account)
        type(login, R.id.password_et, password)
        // Returns the login screen rather than the next one, so the caller decides whether to
        // follow it with Host.next or to check its tips.
        click(login, R.id.login_btn)
        return login
    }

    @Test
    fun passwordLogInShowsATabForEachFeatureAndEachTabOpens() {
        val main = Host.next(passwordLogIn("lina", "Secret#22"))
        assertTrue(main is MainActivity)
        // staff: no 决策 (APP-ZH)
        assertEquals(listOf("首页", "协作", "发现", "我的"), Host.texts(tabs(main)))
        assertEquals("u1002", UserHelper.getInstance().userId)
        // each tab opens its page (決策 is the cockpit web page and is not a tab of lina's)
        val pages = listOf(CooperationFragment::class.java, DiscoverFragment::class.java, ProfileFragment::class.java)
        for ((i, page) in pages.withIndex()) {
            // Index 0 is the home tab that is already shown, so i + 1 visits the other three tabs
            // in the order of the list above.
            tabs(main).getChildAt(i + 1).performClick()
            // isVisible needs the fragment to be added, not hidden and with a view attached to the
            // window, so a page that was only created does not end the wait.
            Host.idleUntil { (main as MainActivity).supportFragmentManager.fragments.any { page.isInstance(it) && it.isVisible } }
        }
    }

    @Test
    fun wrongPasswordAndUnknownAccountShowTheirTips() {
        val login = passwordLogIn("lina", "wrong-one")
        Host.idleUntil { login.findViewById<View>(R.id.password_tips_tv).visibility == View.VISIBLE }
        // The account tip is expected to stay INVISIBLE, not GONE, while only the password tip
        // shows.
        assertEquals(View.INVISIBLE, login.findViewById<View>(R.id.account_tips_tv).visibility)
        // Only the account is changed and the wrong password stays typed; the account tip then
        // takes the place of the password tip.
        type(login, R.id.account_et, "nobody")
        click(login, R.id.login_btn)
        Host.idleUntil { login.findViewById<View>(R.id.account_tips_tv).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, login.findViewById<View>(R.id.password_tips_tv).visibility)
        // The login screen stays open, and neither failure opened another screen.
        assertTrue(!login.isFinishing && startedNothing(login))
    }

    @Test
    fun secondFactorTakesTheSmsCodeAndAUserWithoutFeaturesIsTurnedAway() {
        // wangfang's account asks for an SMS code; her roles give none of the five features
        val verify = Host.next(passwordLogIn("wangfang", "Guest#333"))
        assertTrue(verify is CodeVerifyActivity)
        val right = smsCode("13800000003")
        // Picks a code that is certain to be wrong: 000001 when the real code happens to be
        // 000000.
        type(verify, R.id.code, if (right == "000000") "000001" else "000000")
        click(verify, R.id.submit)
        // refused: the log-in request has ended and opened nothing
        Host.idleUntil { (verify as CoroutineScope).coroutineContext[Job]!!.children.none() }
        assertTrue(startedNothing(verify))
        type(verify, R.id.code, right)
        click(verify, R.id.submit)
        // The same screen is used for the right code; after the drain above, the next start seen
        // is the one this submit causes.
        assertTrue(Host.next(verify) is NullPermissionActivity)
    }

    @Test
    fun smsLogInOpensTheMainScreen() {
        // also taps the link on the login screen and passes that same screen on, so Host.next
        // follows the tap.
        val code = Host.next(loginScreen().also { click(it, R.id.code_login_tv) })
        assertTrue(code is CodeLoginActivity)
        type(code, R.id.findUserEdit, "13800000001")
        click(code, R.id.findGetCode)
        type(code, R.id.findCodeEdit, smsCode("13800000001"))
        click(code, R.id.loginButton)
        val main = Host.next(code)
        assertTrue(main is MainActivity)
        // Five tabs here against four for the staff account of the password test, because this
        // account's features include the tab the staff account lacks.
        assertEquals(listOf("首页", "决策", "协作", "发现", "我的"), Host.texts(tabs(main)))
        // the code's countdown ticks on its own thread for 60 s: the screen leaves its window, so
        // the ticks lay nothing out in later tests (a frame of it once failed their set-up)
        code.windowManager.removeViewImmediate(code.window.decorView)
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        val find = Host.next(loginScreen().also { click(it, R.id.forget_password_tv) })
        assertTrue(find is FindPasswordActivity)
        type(find, R.id.find_user_edit, "13800000002")
        // the phone field is laid out as the password field below it
        Host.idleUntil { find.findViewById<View>(R.id.find_password_edit).height > 0 }
        assertEquals(find.findViewById<View>(R.id.find_password_edit).height, find.findViewById<View>(R.id.find_user_edit).height)
        click(find, R.id.find_get_code)
        // Waits for the button's countdown text, which shows that the code request was made.
        Host.idleUntil { (find.findViewById<TextView>(R.id.find_get_code).text).startsWith("重新获取") }
        type(find, R.id.find_code_edit, smsCode("13800000002"))
        type(find, R.id.find_password_edit, "Renewed22")
        click(find, R.id.find_submit_btn)
        // The screen finishes itself on success, and the toast is read only after that.
        Host.idleUntil { find.isFinishing }
        assertEquals("设置密码成功", ShadowToast.getTextOfLatestToast())
        // the old password no longer opens the account, the new one does
        val login = passwordLogIn("lina", "Secret#22")
        Host.idleUntil { login.findViewById<View>(R.id.password_tips_tv).visibility == View.VISIBLE }
        assertTrue(Host.next(passwordLogIn("lina", "Renewed22")) is MainActivity)
    }

    /** The screen MainActivity opens for the message type it was started with (2 s after start). */
    private fun afterDispatch(main: Activity): Activity {
        // Three seconds of looper time cover the 2 s delay with a margin before the screen it
        // asked for is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return Host.next(main)
    }

    /** MainActivity → 我的 → 设置 (SettingActivity). */
    private fun settings(main: Activity): Activity {
        // The profile tab is the last child, however many tabs the user's features produce.
        val profileTab = tabs(main).getChildAt(tabs(main).childCount - 1)
        profileTab.performClick()
        // The settings entry exists only once the profile page's view is in place; before that,
        // findViewById returns null.
        Host.idleUntil { main.findViewById<View>(R.id.setting_tv) != null }
        main.findViewById<View>(R.id.setting_tv).performClick()
        return Host.next(main).also { assertTrue(it is SettingActivity) }
    }

    @Test
    fun changePasswordFromSettingsSignsOutToLogIn() {
        val setting = settings(Host.signedIn("u1002"))
        click(setting, R.id.passwordRl)
        val change = Host.next(setting)
        assertTrue(change is UpDatePswActivity)
        type(change, R.id.oldPassEv, "Secret#22")
        type(change, R.id.newPassEv, "Changed33")
        type(change, R.id.confirmPassEv, "Changed33")
        click(change, R.id.confirmBt)
        val main = Host.next(change)
        // The change sends the app back to MainActivity with a message type, and MainActivity then
        // opens login after its delay.
        assertEquals("0002", main.intent.getStringExtra("msgType"))
        assertTrue(afterDispatch(main) is LoginActivity)
        // The store keeps the new password in the app's AES form, so equality with
        // AESCrypt.encrypt shows the server received it; @After removes it again.
        assertEquals(AESCrypt.encrypt("Changed33"), store.user("u1002").get("passwordAes").asString)
    }

    @Test
    fun logOutFromSettingsEndsTheServerSession() {
        val setting = settings(Host.signedIn("u1001"))
        val token = SharePreHelper.getInstance().getTextData("_access_token")
        // The store maps the access token to its user while the session is live; after log-out the
        // token must map to nothing.
        assertEquals("u1001", store.userOfToken(token))
        click(setting, R.id.logoutBtn)
        // The log-out is confirmed in a dialog, whose confirm button is tapped directly without
        // the clock advance.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_tv).performClick()
        val main = Host.next(setting)
        assertTrue(main is MainActivity)
        assertTrue(afterDispatch(main) is LoginActivity)
        assertNull(store.userOfToken(token))
    }

    @Test
    fun forcedLogOutShowsTheNoticeThenLogIn() {
        RxBus.unRegister("cn.nhdc.oneapp.logout") // an earlier test's main screen would take the event
        val main = Host.signedIn("u1001")
        // MainActivity listens once its start-up requests are done
        App.setLoggingOut(false) // a fresh process starts with no log-out under way
        // The event is posted again on each pass until MainActivity, which only listens after its
        // start-up requests, has taken it and set the logging-out flag.
        Host.idleUntil { App.isForeground() && run { RxBus.post("cn.nhdc.oneapp.logout"); App.isLoggingOut() } }
        val notice = Host.next(main)
        assertTrue(notice is LogoutActivity)
        click(notice, R.id.tv_ok)
        // The notice's OK leads back to MainActivity, which then sends the app to login as the
        // other log-outs do.
        assertTrue(afterDispatch(Host.next(notice)) is LoginActivity)
    }

    @Test
    fun withoutNetworkTheCachedSessionOpensTheMainScreen() {
        val used = Host.next(passwordLogIn("lina", "Secret#22"))
        // the home screen rewrites the offline row with the user's tokens (delete, then insert):
        // the app is used until that is done, as a real start would find it
        val offline = AppDatabaseHolder.getDatabase(used).offlineModeDao()
        Host.idleUntil { runBlocking { offline.getAll() }.firstOrNull()?.token != null }
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app see no connection; only this test's shadow of the
        // connectivity service is changed.
        shadowOf(cm).setActiveNetworkInfo(null)
        // Clearing the in-memory user makes the new start rebuild the session from the cached
        // offline row rather than from memory.
        UserHelper.getInstance().clearUser()
        val main = Host.next(Host.launch().get())
        assertTrue(main is MainActivity)
        // The same four tabs as the online log-in, so the features come back from the cached row.
        assertEquals(listOf("首页", "协作", "发现", "我的"), Host.texts(tabs(main)))
    }
}
