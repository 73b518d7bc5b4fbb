/*
 * Robolectric tests that run the user module's clock-in, attendance, automatic-sign-window,
 * reminder and freeze-warning screens against the in-process server Host starts, and then check
 * both the screens and the server's store. Each test signs a user in through Host and opens
 * screens by route or by tapping. It waits on the main looper with Host.idleUntil or waitFor, then
 * reads back the store's punches, autoSettings, notices and systemSetting data. Before each test
 * the sign-in singleton and those three lists are cleared; after each test the deadline setting is
 * cleared and the address-book download is awaited, so no test sees another's state.
 */
package com.brireno.moduleuser

import android.Manifest
import android.app.Activity
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.oneapp.dialog.FrozenDialog
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.moduleuser.AddressBookTest.Companion.forgetPreviousApp
import com.brireno.moduleuser.AddressBookTest.Companion.row
import com.brireno.moduleuser.AddressBookTest.Companion.tap
import com.brireno.moduleuser.AddressBookTest.Companion.view
import com.brireno.moduleuser.AddressBookTest.Companion.waitFor
import com.brireno.moduleuser.ui.activity.synergy.UserSignInActivity
import com.brireno.moduleuser.ui.activity.synergy.setting.AddRemindSettingActivity
import com.brireno.moduleuser.ui.activity.synergy.setting.UserSettingActivity
import com.brireno.moduleuser.ui.activity.synergy.sign.UserAttendanceActivity
import com.brireno.moduleuser.until.SignInUntilV2
import com.brireno.moduleuser.until.UpDateBookUtil
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.SettingActivity
import com.brireno.oneapp.ui.app.AppLauncher
import com.brireno.oneapp.ui.sign.AddSignTimeActivity
import com.brireno.oneapp.ui.sign.SignAutomaticActivity
import com.brireno.oneapp.ui.sign.SignInDialogActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SignTest {

    companion object {
        /**
         * Host.server() runs once before the first test of the class, so the server is up before
         * any screen is opened.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    /**
     * Read through Host.server() on every access rather than kept in a field.
     */
    private val store get() = Host.server().store

    /**
     * Gives each test a blank start: no earlier app state, no SignInUntilV2 singleton, and empty
     * punch, window and reminder lists.
     */
    @Before
    fun freshUser() {
        forgetPreviousApp()
        // Sets the static instance field to null by reflection, so signInScreenAt waits on the
        // locations of a newly built instance, not ones left by an earlier test.
        SignInUntilV2::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Each list is emptied in place by removing index 0 until size() is 0; the same list
        // objects stay in the store.
        for (name in listOf("punches", "autoSettings", "notices")) store.list(name).apply { while (size() > 0) remove(0) }
    }

    /**
     * Runs after each test, failed ones included.
     */
    @After
    fun noFreezeSetting() {
        // Gson's JsonObject.add with a null value stores JSON null under att_deadline_setting,
        // undoing what theFreezeWarningShowsWhileTheSettlementIsNear sets.
        store.`object`("systemSetting").add("att_deadline_setting", null)
        // the sign-in's address-book download ends here, not in the next test's application
        try {
            // Polls for up to 30_000, running the suspend call with runBlocking on each poll,
            // until it returns 3; an IllegalStateException from the wait is caught and dropped so
            // teardown still completes.
            Host.idleUntil(30_000) { runBlocking { UpDateBookUtil.isBookFinish(RuntimeEnvironment.getApplication()) } == 3 }
        } catch (e: IllegalStateException) {
        }
    }

    /** The phone stands at lat / lng, with location on and allowed. */
    private fun standAt(lat: Double, lng: Double) {
        val app = RuntimeEnvironment.getApplication()
        // Both location permissions are granted before the app asks, so no permission request
        // stands between the app and the location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The same location goes through both the GPS and the network provider, so whichever one
        // the app listens to reports these coordinates.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            shadowOf(manager).simulateLocation(Location(provider).apply {
                latitude = lat
                longitude = lng
                accuracy = 10f
                // Stamped with the current wall clock and elapsed-realtime clock so the location
                // reads as a current one; accuracy is 10 metres.
                time = System.currentTimeMillis()
                elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
    }

    /**
     * Appends one automatic-sign window with a new id to the store's autoSettings list; begin and
     * end are HH:mm strings and enable is written as a bare JSON boolean, e.g. window("u1001",
     * "00:00", "23:59", false) adds a switched-off window covering the whole day.
     */
    private fun window(userId: String, begin: String, end: String, enable: Boolean) = store.list("autoSettings").add(JsonParser.parseString(
        """{"id":"${store.newId()}","userId":"$userId","beginTime":"$begin","endTime":"$end","enable":$enable}"""))

    /**
     * Rereads the store on every call and keeps only the punches whose userId matches, so it can
     * be polled inside a wait.
     */
    private fun punchesOf(userId: String) = store.list("punches").map { it.asJsonObject }.filter { it["userId"].asString == userId }

    /**
     * u1001's main screen and clock-in screen with the phone at [latitude], [longitude]: a
     * switched-off window lets the app learn the places, and it signs nothing by itself.
     */
    private fun signInScreenAt(latitude: Double, longitude: Double): Pair<Activity, UserSignInActivity> {
        // Window and location are set before signing in, so they are already in place when the app
        // first looks.
        window("u1001", "00:00", "23:59", false)
        standAt(latitude, longitude)
        val main = Host.signedIn("u1001")
        // The clock-in screen is opened only once SignInUntilV2 holds its place list; the
        // null-safe check also covers the time before freshUser's cleared singleton is built
        // again.
        Host.idleUntil { !SignInUntilV2.instance?.locations.isNullOrEmpty() }
        AppLauncher.openRoute(main, "/OA/SIGNIN")
        // Host.next gives the activity that main started, cast here to the clock-in screen.
        return main to Host.next(main) as UserSignInActivity
    }

    @Test
    fun clockInAtTheOfficeShowsInTodaysAttendance() {
        val (main, sign) = signInScreenAt(30.2086, 120.2122)
        // The button's title tells whether the phone is inside a place: at these office
        // coordinates it must read 内勤签到.
        Host.idleUntil { view<TextView>(sign, R.id.sign_button_title).text.toString() == "内勤签到" }
        tap(view(sign, R.id.sign_button))
        Host.idleUntil { punchesOf("u1001").size == 1 }
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "打卡成功" }
        // The punch carries as its title the name of the place the phone stood in.
        assertEquals("总部大厦", punchesOf("u1001")[0]["title"].asString)

        AppLauncher.openRoute(main, "/USER/SIGNIN_STATISTICS")
        val attendance = Host.next(main) as UserAttendanceActivity
        // Characters 11 to 15 of signTime, which in a yyyy-MM-dd HH:mm:ss string are HH:mm; the
        // attendance screen must show that time as one trimmed text next to the place's address.
        val time = punchesOf("u1001")[0]["signTime"].asString.substring(11, 16)
        waitFor(why = { Host.texts(attendance) }) {
            Host.screenshot(attendance, "attendance-today")
            Host.texts(attendance).let { texts -> "滨江区江南大道100号" in texts && texts.any { it.trim() == time } }
        }
    }

    @Test
    fun awayFromThePlacesAClockInIsFieldWorkAndNeedsAReason() {
        // Coordinates away from the stored places make the button read 外勤签到, and the tap opens a
        // remark dialog instead of punching.
        val (_, sign) = signInScreenAt(31.2304, 121.4737)
        Host.idleUntil { view<TextView>(sign, R.id.sign_button_title).text.toString() == "外勤签到" }
        tap(view(sign, R.id.sign_button))
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialog.findViewById(R.id.confirm))
        // Confirming with an empty remark is refused with a toast.
        assertEquals("不能提交,请输入备注", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<android.widget.EditText>(R.id.location_apply).setText("拜访客户")
        tap(dialog.findViewById(R.id.confirm))
        // The second confirm, now with a remark, stores one punch marked ifOutSide with that
        // remark.
        Host.idleUntil { punchesOf("u1001").size == 1 }
        assertTrue(punchesOf("u1001")[0]["ifOutSide"].asBoolean)
        assertEquals("拜访客户", punchesOf("u1001")[0]["remark"].asString)
    }

    @Test
    fun aWorkdayWithoutRecordsIsAnAnomaly() {
        // u1002 has no punches: freshUser emptied the list and this test adds none.
        val main = Host.signedIn("u1002")
        AppLauncher.openRoute(main, "/USER/SIGNIN_STATISTICS")
        val attendance = Host.next(main) as UserAttendanceActivity
        // Tab index 1 holds the anomaly list, which is looked up only once waitFor finds it in the
        // layout.
        findTabs(attendance).getTabAt(1)!!.select()
        waitFor { attendance.findViewById<ExpandableListView>(R.id.exception_list) != null }
        val list = attendance.findViewById<ExpandableListView>(R.id.exception_list)
        // the workdays of this month before today, none with a punch
        val c = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        var workdays = 0
        // Counts Monday-to-Friday days from the 1st up to but not including today; e.g. if today
        // is the 4th and the 1st is a Monday, days 1 to 3 give 3, and on the 1st the loop counts
        // none.
        while (c.get(Calendar.DAY_OF_MONTH) < Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && c.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) workdays++
            c.add(Calendar.DAY_OF_MONTH, 1)
        }
        // Zero is expected as 0天 and any other count as a Double, so 3 workdays is expected as
        // 3.0天.
        val expected = if (workdays == 0) "0天" else "${workdays.toDouble()}天"
        // Both the absence label 旷工 and the day total must appear among the list's texts.
        waitFor(why = { Host.texts(list) }) { Host.texts(list).containsAll(listOf("旷工", expected)) }
    }

    private fun findTabs(activity: Activity): TabLayout {
        // Depth-first search of the view tree that returns the first TabLayout found; the !! below
        // fails the test if the screen has none.
        fun find(v: View): TabLayout? = if (v is TabLayout) v else if (v is android.view.ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) } else null
        return find(activity.window.decorView)!!
    }

    @Test
    fun insideAnOpenWindowTheAppClocksInByItself() {
        // A switched-on window covering the whole day lets the automatic clock-in run as soon as
        // u1002 is signed in.
        window("u1002", "00:00", "23:59", true)
        standAt(30.2771, 120.1281)
        Host.signedIn("u1002")
        // Waits up to 30_000 for exactly one automatic punch, titled with the place at these
        // coordinates.
        waitFor(30_000) { punchesOf("u1002").size == 1 }
        assertEquals("杭州公司", punchesOf("u1002")[0]["title"].asString)
        // the receiver tells the user
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // peekNextStartedActivity reads without consuming, so polling does not drop the intent
        // while waiting for SignInDialogActivity.
        Host.idleUntil { app.peekNextStartedActivity()?.component?.className == SignInDialogActivity::class.java.name }
    }

    @Test
    fun anAutoSignWindowAddedAndRemovedShowsInItsList() {
        val main = Host.signedIn("u1001")
        // HomeProvider's openHomeCart is what opens SignAutomaticActivity here.
        ARouter.getInstance().navigation(HomeProvider::class.java).openHomeCart(main)
        val windows = Host.next(main) as SignAutomaticActivity
        tap(view(windows, com.brireno.oneapp.R.id.addTv))
        val add = Host.next(windows) as AddSignTimeActivity
        // Each of the start and end fields opens a TimePickerDialog; setting it and pressing its
        // positive button gives 08:30 and 09:30.
        for ((field, hour) in listOf(com.brireno.oneapp.R.id.startTime to 8, com.brireno.oneapp.R.id.endTime to 9)) {
            tap(view(add, field))
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
                updateTime(hour, 30)
                getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            }
        }
        // The title bar's subtitle saves; if the form never finishes, the wait's message shows the
        // latest toast and the form's texts.
        tap(view(add, com.brireno.oneapp.R.id.title_bar_subtitle_tv))
        waitFor(why = { ShadowToast.getTextOfLatestToast() + Host.texts(add) }) { add.isFinishing }
        // Robolectric does not deliver a finished activity's result by itself, so it is handed to
        // the window list by hand, which must then show 08:30-09:30.
        shadowOf(windows).receiveResult(add.intent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        val list = view<RecyclerView>(windows, com.brireno.oneapp.R.id.recycle)
        waitFor(why = { Host.texts(list) }) { "08:30-09:30" in Host.texts(list) }
        // switched while the server no longer holds it: refused, and the switch goes back
        val stored = store.list("autoSettings").single()
        // With the only stored window removed, the server refuses the switch change.
        store.list("autoSettings").remove(stored)
        // Looks the row up again on each call, since the RecyclerView may rebind its rows after a
        // change.
        fun switch() = row(list, "08:30-09:30").findViewById<Switch>(com.brireno.oneapp.R.id.switchChoose)
        val wasOn = switch().isChecked
        tap(switch())
        waitFor(why = { ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast() == "修改失败" }
        waitFor { switch().isChecked == wasOn }
        // Put back so the later delete finds the window on the server.
        store.list("autoSettings").add(stored)
        // a long press asks, and yes removes it
        row(list, "08:30-09:30").findViewById<View>(com.brireno.oneapp.R.id.signRl).performLongClick()
        // last picks the most recent ConfirmDialog, since earlier dialogs stay in the shown list.
        tap(ShadowDialog.getShownDialogs().last { it is ConfirmDialog }.findViewById(com.brireno.oneapp.R.id.confirm_tv))
        waitFor(why = { ShadowToast.getTextOfLatestToast() }) { store.list("autoSettings").size() == 0 }
        // with none left the screen shows its empty state, and the removed row is gone
        waitFor { view<View>(windows, com.brireno.oneapp.R.id.emptyRl).visibility == View.VISIBLE }
        waitFor(why = { Host.texts(list) }) { "08:30-09:30" !in Host.texts(list) }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }

    /**
     * The reminder screen [sign] opened: the type ([typeId] in the type dialog), then the time in
     * the picker, then save; its result is handed back to [sign].
     */
    private fun saveRemind(sign: Activity, typeId: Int, hour: Int, minute: Int) {
        val form = Host.next(sign) as AddRemindSettingActivity
        tap(view(form, R.id.timeTv))
        // The type dialog opens first and the time picker only after its confirm, so
        // getLatestDialog must be read in this order.
        ShadowDialog.getLatestDialog().apply {
            findViewById<RadioButton>(typeId).isChecked = true
            tap(findViewById(R.id.confirmTv))
        }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(hour, minute)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        tap(view(form, R.id.title_bar_subtitle_tv))
        waitFor(why = { ShadowToast.getTextOfLatestToast() }) { form.isFinishing }
        // The form's result is handed back to sign by hand, as Robolectric does not pass it on.
        shadowOf(sign).receiveResult(form.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
    }

    @Test
    fun aSignReminderAddedInTheSettingsShowsInItsListAndIsSwitchedOffEditedAndRemoved() {
        val main = Host.signedIn("u1001")
        // Profile tab → 设置 → 签到设置 → 提醒
        tap(Host.tab(main, "我的"))
        tap(main.findViewById(com.brireno.oneapp.R.id.setting_tv))
        val settings = Host.next(main) as SettingActivity
        tap(view(settings, com.brireno.oneapp.R.id.settingRl))
        val sign = Host.next(settings) as UserSettingActivity
        tap(view(sign, R.id.rlRemind))
        val list = view<RecyclerView>(sign, R.id.remindRv)
        // The add entry is the row showing + 添加提醒; its addRemindLl view is tapped when the row has
        // one, otherwise the whole row.
        tap(row(list, "+ 添加提醒").let { it.findViewById<View>(R.id.addRemindLl) ?: it })
        saveRemind(sign, R.id.remind_type_up, 8, 50)
        // The row is labelled with type and time, here 上班 (08:50), next to the date type 工作日提醒.
        waitFor(why = { Host.texts(list) }) { Host.texts(list).containsAll(listOf("上班 (08:50)", "工作日提醒")) }
        val stored = store.list("notices").map { it.asJsonObject }.single()
        // asString on the enable boolean gives "true", so all five fields compare as strings.
        assertEquals(listOf("u1001", "08:50", "UP", "WORK_DAY", "true"),
            listOf("userId", "noticeTime", "type", "dateType", "enable").map { stored[it].asString })
        // the switch turns it off on the server
        tap(row(list, "上班 (08:50)").findViewById(R.id.switchView))
        // stored is the very JsonObject held in the notices list, so the server's update shows in
        // it without reading the store again.
        waitFor(why = { ShadowToast.getTextOfLatestToast() }) { !stored["enable"].asBoolean }
        waitFor { ShadowToast.getTextOfLatestToast() == "修改成功" }
        // a tap opens it for editing: 下班 at 17:30 replaces it in its row and on the server
        tap(row(list, "上班 (08:50)").findViewById(R.id.remindRl))
        saveRemind(sign, R.id.remind_type_down, 17, 30)
        waitFor(why = { Host.texts(list) }) { "下班 (17:30)" in Host.texts(list) && "上班 (08:50)" !in Host.texts(list) }
        // The edit changes the existing notice rather than adding one: single() fails if two
        // remain.
        assertEquals(listOf("17:30", "DOWN"), listOf("noticeTime", "type").map { store.list("notices").single().asJsonObject[it].asString })
        // a long press asks, and yes removes it
        row(list, "下班 (17:30)").findViewById<View>(R.id.remindRl).performLongClick()
        tap(ShadowDialog.getShownDialogs().last { it is ConfirmDialog }.findViewById(R.id.confirm_tv))
        waitFor(why = { Host.texts(list) }) { "下班 (17:30)" !in Host.texts(list) }
        assertEquals(0, store.list("notices").size())
    }

    @Test
    fun theFreezeWarningShowsWhileTheSettlementIsNear() {
        // Last day of the current month, used as the settlement day.
        val lastDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH)
        // advanceDays 31 is at least as long as any month, so every day of the month lies inside
        // the warning period before a settlement on its last day at 23:59; the setting is stored
        // as a JSON string by toString(), not as a nested object.
        store.`object`("systemSetting").addProperty("att_deadline_setting", JsonObject().apply {
            addProperty("enable", true)
            addProperty("advanceDays", 31)
            addProperty("settleDate", lastDay)
            addProperty("settleTime", "23:59")
        }.toString())
        // location allowed, so the auto clock-in check runs: with no windows set it ends in the warning
        standAt(31.2304, 121.4737)
        val main = Host.signedIn("u1001")
        waitFor { ShadowDialog.getShownDialogs().any { it is FrozenDialog } }
        // Expected deadline: today's year and month followed by the last day, e.g. a 30-day month
        // ends in -30; lastDay is always 28 or more, so it needs no zero padding.
        val deadline = SimpleDateFormat("yyyy-MM-").format(Date()) + lastDay
        val frozen = ShadowDialog.getShownDialogs().first { it is FrozenDialog }
        assertTrue(Host.texts(frozen.window!!.decorView).any { it.contains(deadline) })
        main.finish()
    }
}
