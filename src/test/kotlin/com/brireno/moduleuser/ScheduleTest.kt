/*
 * Drives the work calendar and its related screens in Robolectric against the in-process host
 * server, checking both what the screens show and what the server's store holds afterwards. Each
 * test seeds records straight into the store (schedules built by scheduleOf, punches as raw JSON),
 * signs in through the address-book helpers and then walks the screens. Calendar days are hit by
 * tapDay, which turns a date into touch coordinates on the visible month or week page. Activity
 * results never travel by themselves here, so each child screen's result is handed to its parent
 * with receiveResult. The schedules and calendar authorisations are emptied before every test, and
 * main-thread frames are paused so they arrive only as the clock moves.
 */
package com.brireno.moduleuser

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulerouter.provider.UserProvider
import com.brireno.moduleuser.AddressBookTest.Companion.row
import com.brireno.moduleuser.AddressBookTest.Companion.signedInWithBook
import com.brireno.moduleuser.AddressBookTest.Companion.tap
import com.brireno.moduleuser.AddressBookTest.Companion.view
import com.brireno.moduleuser.AddressBookTest.Companion.waitFor
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.activity.organization.UserPeopleDetailActivity
import com.brireno.moduleuser.ui.activity.profile.ScheduleAuthorizeActivity
import com.brireno.moduleuser.ui.activity.schedule.AddScheduleActivity
import com.brireno.moduleuser.ui.activity.schedule.CooperationListActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleDetailActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleListActivity
import com.brireno.moduleuser.ui.activity.schedule.ShareActivity
import com.brireno.moduleuser.ui.activity.schedule.UserScheduleActivity
import com.brireno.moduleuser.until.ScheduleDetailHelper
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.SettingActivity
import com.brireno.oneapp.ui.app.AppLauncher
import com.google.gson.JsonParser
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.MonthView
import com.haibin.calendarview.WeekView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {

    companion object {
        /**
         * Called once before any test so the shared server exists before the first sign-in touches
         * it.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }

        /**
         * Offsets are added to today's date and roll over month ends, so on the last day of a
         * month day(1) is the first of the next.
         */
        fun day(offset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }

        /**
         * Gives the date part that the seeded schedules and punches put before their time of day.
         */
        fun text(c: Calendar, pattern: String = "yyyy-MM-dd"): String = SimpleDateFormat(pattern).format(c.time)

        /** A tap on the day's cell of the month page or week row the calendar shows (of today). */
        fun tapDay(activity: Activity, calendarView: CalendarView, target: Calendar) {
            // Only records the screen; the tap does not depend on it.
            Host.screenshot(activity, "schedule-calendar")
            // Whichever page is visible decides whether the day list is one week row or a month
            // grid.
            val page = (0 until calendarView.childCount).map { calendarView.getChildAt(it) }
                .first { (it is MonthView || it is WeekView) && it.visibility == View.VISIBLE }
            val today = day(0)
            // The target must lie in today's week or month, because only that page is searched and
            // its cells are what is on screen.
            val days = if (page is WeekView) calendarView.getWeekDatas(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
                else calendarView.getMonthDatas(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1)
            // Month data is compared with Calendar.MONTH + 1 because Calendar months start at zero
            // while the calendar's days are compared one-based.
            val index = days.indexOfFirst {
                it.year == target.get(Calendar.YEAR) && it.month == target.get(Calendar.MONTH) + 1 && it.day == target.get(Calendar.DAY_OF_MONTH)
            }
            // With index 10 in a 42-day month page 700 wide and 600 high, the column is 10 % 7 = 3
            // and x = 3.5 * 700 / 7 = 350; there are 42 / 7 = 6 rows, the row is 1 and y = 1.5 *
            // 600 / 6 = 150. A week page has 7 days, so y is always half its height.
            val x = (index % 7 + 0.5f) * page.width / 7
            val y = (index / 7 + 0.5f) * page.height / (days.size / 7)
            // Down and up land on the same point 50 ms apart, so the page reads them as a tap; the
            // idle that follows moves the clock past the up event so the selection it posts runs.
            val t = SystemClock.uptimeMillis()
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }

        /**
         * Builds a schedule in the shape the store keeps: a new id from the store, owner as both
         * creator and owner, no repeat and PUBLIC access. A null associate leaves docAssociate an
         * empty array. Tests change single fields afterwards with addProperty.
         */
        fun scheduleOf(owner: String, associate: String?, subject: String, start: String, end: String) = JsonParser.parseString(
            """{"id":"${Host.server().store.newId()}","docCreatorId":"$owner","docOwner":"$owner",
            "docAssociate":[${associate?.let { """{"id":"$it","type":"USER"}""" } ?: ""}],"docSubject":"$subject",
            "docStartTime":"$start","docFinishTime":"$end","recurrenceFreq":"NO","recurrenceWeeks":"","recurrenceMonthType":"",
            "recurrenceEndType":"","recurrenceCount":"","recurrenceUntil":"","fdAuthorityType":"PUBLIC","authReaders":[],"notifys":[]}"""
        ).asJsonObject
    }

    @Before
    fun noSchedules() {
        // The lists are emptied in place, one element at a time, so the very objects the server
        // reads are cleared.
        for (name in listOf("schedules", "calendarAuths")) Host.server().store.list(name).apply { while (size() > 0) remove(0) }
        // the people picker's lists rebind from each frame (a post in onBindViewHolder): frames
        // come only as the clock moves, as on a device
        ShadowChoreographer.setPaused(true)
        // While paused, a frame comes every 16 ms of clock time: tap's 600 ms idle lets many
        // through, and each 20 ms step of waitFor lets about one through.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    @After
    fun framesAsBefore() {
        // Frames run freely again so the next test class in the process does not start paused.
        ShadowChoreographer.setPaused(false)
    }

    /**
     * Set by workCalendar when it is given a user id, or set directly. workCalendar() without an
     * id reuses it, so a test must sign in first.
     */
    private lateinit var main: Activity

    /**
     * The add button becoming visible is taken as the calendar having finished loading.
     */
    private fun workCalendar(userId: String? = null): UserScheduleActivity {
        if (userId != null) main = signedInWithBook(userId)
        AppLauncher.openRoute(main, "/USER/SCHEDULE")
        val calendar = Host.next(main) as UserScheduleActivity
        waitFor { view<View>(calendar, R.id.addScheduleIv).visibility == View.VISIBLE }
        return calendar
    }

    /** 李娜 (杭州公司 行政部) picked in the people picker [from] opened, handed back to [from]. */
    private fun pickLiNa(from: Activity) {
        // The picker must already be opening from [from]. It starts at the user's own department,
        // goes up the trail to the group and down to 李娜's department.
        val picker = Host.next(from) as AddressBookActivity2
        tap(row(view(picker, R.id.rvGroup), "经营管理部"))
        tap(row(view(picker, R.id.rvGroupTip), "集团"))
        tap(row(view(picker, R.id.rvGroup), "杭州公司"))
        tap(row(view(picker, R.id.rvGroup), "行政部"))
        tap(row(view(picker, R.id.rvPeople), "李娜"))
        tap(view(picker, R.id.tvConfirm))
        // The picker's result is delivered by hand; without this step [from] never learns of the
        // pick.
        shadowOf(from).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun calendarView(activity: Activity) = activity.findViewById<CalendarView>(R.id.calendarView)

    /**
     * The month data can hold days from the months either side, so both month and day are matched;
     * first fails if the day is not on the page.
     */
    private fun hasScheme(activity: Activity, target: Calendar) =
        calendarView(activity).getMonthDatas(target.get(Calendar.YEAR), target.get(Calendar.MONTH) + 1).first {
            it.month == target.get(Calendar.MONTH) + 1 && it.day == target.get(Calendar.DAY_OF_MONTH)
        }.hasScheme()

    /** The agenda popup of a marked day, once shown. */
    private fun agenda(activity: Activity, target: Calendar): View {
        // Kept so the wait accepts only a popup opened by this tap, not one left from an earlier
        // tap.
        val before = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        tapDay(activity, calendarView(activity), target)
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.let { it != null && it != before && it.isShowing } }
        return shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    }

    /** The detail of [subject], tomorrow's schedule in [calendar]'s agenda, once shown. */
    private fun detailOfTomorrows(calendar: Activity, subject: String): ScheduleDetailActivity {
        // The mark appears once the schedules have loaded; only after that does tapping the day
        // bring up its agenda.
        waitFor { hasScheme(calendar, day(1)) }
        tap(row(agenda(calendar, day(1)).findViewById(R.id.pRv), subject))
        val detail = Host.next(calendar) as ScheduleDetailActivity
        // The detail loads in the background; its subject showing in the text box means the load
        // is done.
        waitFor { view<EditText>(detail, R.id.contentEv).text.toString() == subject }
        return detail
    }

    /** Edits [detail]'s schedule to [subject] and saves it; returns the finished edit screen. */
    private fun renamed(detail: Activity, subject: String): AddScheduleActivity {
        // The same finishTv id opens the edit screen from the detail and saves on the edit screen.
        // The edit screen is returned so its result can be handed back.
        tap(view(detail, R.id.finishTv))
        val edit = Host.next(detail) as AddScheduleActivity
        view<EditText>(edit, R.id.contentEv).setText(subject)
        tap(view(edit, R.id.finishTv))
        waitFor { edit.isFinishing }
        return edit
    }

    @Test
    fun scheduleAddedForTomorrowWithACollaboratorShowsOnTheCalendarInTheDayListAndInItsDetail() {
        // 李娜 is busy all of tomorrow
        Host.server().store.list("schedules").add(scheduleOf("u1002", null, "外出培训", "${text(day(1))} 00:00:00", "${text(day(3))} 00:00:00"))
        val calendar = workCalendar("u1001")
        // a second tap on a day opens the add screen for it
        tapDay(calendar, calendarView(calendar), day(1))
        tapDay(calendar, calendarView(calendar), day(1))
        val add = Host.next(calendar) as AddScheduleActivity
        // The add screen puts its start time in ScheduleDetailHelper, in this pattern. Checks
        // later use that day, since it is the day the saved schedule starts.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(ScheduleDetailHelper.startTime)
        val startDay = Calendar.getInstance().apply { time = start }
        tap(view(add, R.id.tv_add_member))
        pickLiNa(add)
        // the clash is reported as the code says
        waitFor { ShadowToast.getTextOfLatestToast() == "部分协作人存在日程冲突" }
        view<EditText>(add, R.id.contentEv).setText("项目评审会")
        tap(view(add, R.id.finishTv))
        waitFor { add.isFinishing }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // the calendar, opened again, marks the day
        val calendar2 = workCalendar()
        waitFor { hasScheme(calendar2, startDay) }
        // the day's agenda, its full list and the detail
        val popup = agenda(calendar2, startDay)
        assertTrue(Host.texts(popup).contains("项目评审会"))
        // The full list opens from the popup's 更多 link. The popup's own rows are still used
        // afterwards to reach the detail.
        tap(popup.findViewById(R.id.moreTv))
        val list = Host.next(calendar2) as ScheduleListActivity
        waitFor { Host.texts(list).any { it.contains("项目评审会") } }
        tap(row(popup.findViewById(R.id.pRv), "项目评审会"))
        val detail = Host.next(calendar2) as ScheduleDetailActivity
        waitFor { view<EditText>(detail, R.id.contentEv).text.toString() == "项目评审会" }
        // The collaborator is stored by id: 李娜, picked in the picker, is u1002, and the signed-in
        // user is the owner.
        val stored = Host.server().store.list("schedules").map { it.asJsonObject }.first { it["docSubject"].asString == "项目评审会" }
        assertEquals("u1002", stored["docAssociate"].asJsonArray[0].asJsonObject["id"].asString)
        assertEquals("u1001", stored["docOwner"].asString)
    }

    @Test
    fun editingAndDeletingAScheduleShowTheChange() {
        Host.server().store.list("schedules").add(scheduleOf("u1001", "u1003", "周会", "${text(day(1))} 09:00:00", "${text(day(1))} 10:00:00"))
        val detail = detailOfTomorrows(workCalendar("u1001"), "周会")
        // its collaborators, in their own list (the grid's last cell)
        val members = view<RecyclerView>(detail, R.id.cooperationRv)
        // Two cells: the one collaborator (u1003) and the trailing cell whose moreRl opens the
        // full list.
        waitFor { members.childCount == 2 }
        tap(members.getChildAt(1).findViewById(R.id.moreRl))
        val cooperation = Host.next(detail) as CooperationListActivity
        waitFor(why = { Host.texts(cooperation) }) { "王芳" in Host.texts(cooperation) }
        // The list is closed by hand before the edit starts from the detail.
        cooperation.finish()
        // edit
        val edit = renamed(detail, "周会（改到会议室B）")
        // The edit's result goes to the detail, which reloads and shows the new subject.
        shadowOf(detail).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        waitFor { view<EditText>(detail, R.id.contentEv).text.toString() == "周会（改到会议室B）" }
        // delete, confirmed in the dialog
        tap(view(detail, R.id.tvDelete))
        // The delete asks first; only the dialog's confirm sends it.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmTv))
        waitFor { detail.isFinishing }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // The seeded schedule was the only one, so the store must now be empty.
        assertEquals(0, Host.server().store.list("schedules").size())
    }

    @Test
    fun editingARepeatingScheduleKeepsItsRecurrence() {
        // A daily repeat that ends after 3 times; the edit must send these fields back unchanged.
        Host.server().store.list("schedules").add(scheduleOf("u1001", null, "晨会", "${text(day(1))} 09:00:00", "${text(day(1))} 09:30:00")
            .apply { addProperty("recurrenceFreq", "DAILY"); addProperty("recurrenceEndType", "UNTIL_ONCE"); addProperty("recurrenceCount", "3") })
        renamed(detailOfTomorrows(workCalendar("u1001"), "晨会"), "晨会（线上）")
        val stored = Host.server().store.find("schedules", "docSubject", "晨会（线上）")
        assertEquals("UNTIL_ONCE", stored["recurrenceEndType"].asString)
        assertEquals("3", stored["recurrenceCount"].asString)
    }

    @Test
    fun aScheduleWithAnEmptyTitleIsRefused() {
        val calendar = workCalendar("u1001")
        tap(view(calendar, R.id.addScheduleIv))
        val add = Host.next(calendar) as AddScheduleActivity
        // Only spaces, so it counts as an empty title: a toast, the screen stays open and nothing
        // reaches the store.
        view<EditText>(add, R.id.contentEv).setText("   ")
        tap(view(add, R.id.finishTv))
        assertEquals("请输入日程内容", ShadowToast.getTextOfLatestToast())
        assertFalse(add.isFinishing)
        assertEquals(0, Host.server().store.list("schedules").size())
    }

    @Test
    fun aColleagueAuthorisedInTheSettingsSeesTheWholeCalendar() {
        // 张伟's private schedule tomorrow
        Host.server().store.list("schedules").add(scheduleOf("u1001", null, "董事会筹备", "${text(day(1))} 14:00:00", "${text(day(1))} 15:00:00")
            .apply { addProperty("fdAuthorityType", "PRIVATE") })
        // Profile tab → 设置 → 日历授权: nobody yet, so the button picks people
        main = signedInWithBook("u1001")
        tap(Host.tab(main, "我的"))
        tap(main.findViewById(com.brireno.oneapp.R.id.setting_tv))
        val settings = Host.next(main) as SettingActivity
        tap(view(settings, com.brireno.oneapp.R.id.authorizeRl))
        val authorize = Host.next(settings) as ScheduleAuthorizeActivity
        val button = view<Button>(authorize, R.id.button)
        // The button's text shows the authorisations have loaded; with nobody authorised it offers
        // to add people.
        waitFor { button.text.toString() == "添加授权人" }
        tap(button)
        pickLiNa(authorize)
        waitFor { "李娜" in Host.texts(view<View>(authorize, R.id.authorizationRv)) }
        // Once someone is picked, the same button saves the list.
        assertEquals("保存", button.text.toString())
        tap(button)
        waitFor(why = { ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast() == "保存成功" }
        // 李娜 opens 张伟's calendar from his card and reads the private schedule
        main = signedInWithBook("u1002")
        // Signed in again as u1002 (李娜), opening u1001's card.
        ARouter.getInstance().navigation(UserProvider::class.java).openUserPage(main, "u1001")
        val card = Host.next(main) as UserPeopleDetailActivity
        // The card shows its calendar entry only once it knows the viewer may see it.
        waitFor { view<View>(card, R.id.schedule).visibility == View.VISIBLE }
        tap(view(card, R.id.schedule))
        val calendar = Host.next(card) as UserScheduleActivity
        waitFor { hasScheme(calendar, day(1)) }
        val popup = agenda(calendar, day(1))
        waitFor(why = { Host.texts(popup) }) { "董事会筹备" in Host.texts(popup) }
    }

    @Test
    fun readersPickedInTheShareScreenAreStoredWithTheSchedule() {
        val calendar = workCalendar("u1001")
        tap(view(calendar, R.id.addScheduleIv))
        val add = Host.next(calendar) as AddScheduleActivity
        // 部分公开: the share screen asks for the readers first
        tap(view(add, R.id.shareTv))
        val share = Host.next(add) as ShareActivity
        // The third choice is 部分公开, which asks for the readers before it can finish.
        tap(view(share, R.id.typeThree))
        pickLiNa(share)
        waitFor { "李娜" in Host.texts(view<View>(share, R.id.shareRv)) }
        tap(view(share, R.id.finishTv))
        shadowOf(add).receiveResult(share.intent, shadowOf(share).resultCode, shadowOf(share).resultIntent)
        assertEquals("部分公开", view<TextView>(add, R.id.shareTv).text.toString())
        view<EditText>(add, R.id.contentEv).setText("预算评审")
        tap(view(add, R.id.finishTv))
        waitFor(why = { ShadowToast.getTextOfLatestToast() }) { add.isFinishing }
        val stored = Host.server().store.list("schedules").single().asJsonObject
        // 部分公开 is stored as DEFAULT, with the picked readers in authReaders.
        assertEquals("DEFAULT", stored["fdAuthorityType"].asString)
        assertEquals(listOf("u1002"), stored["authReaders"].asJsonArray.map { it.asJsonObject["id"].asString })
    }

    @Test
    fun collaborationTabShowsTheDaysAgendaWithItsClockInTheApprovalBadgesAndTheWeeksDays() {
        // another day of this week (Sunday first) with a clock-in of its own
        val other = day(if (day(0).get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) -1 else 1)
        // Two clock-ins: today at 08:55 and another day of this week at 17:40. If today is
        // Saturday, the last day of a week that starts on Sunday, the day before is used so both
        // days sit in one week row.
        for ((id, time) in listOf("p-coop" to "${text(day(0))} 08:55:00", "p-coop2" to "${text(other)} 17:40:00")) {
            Host.server().store.list("punches").add(JsonParser.parseString(
                """{"id":"$id","userId":"u1001","deviceId":"x","signTime":"$time","title":"杭州公司","address":"西湖区文三路200号","lat":30.277,"lng":120.128,"ifOutSide":false,"remark":""}"""
            ))
        }
        val main = signedInWithBook("u1001")
        // the home screen has signed the user on to the OA by the time they turn to the tab
        waitFor { SharePreHelper.getInstance().getTextData("_LtpaToken").isNotEmpty() }
        tap(Host.tab(main, "协作"))
        val agenda = main.findViewById<RecyclerView>(com.brireno.oneapp.R.id.scheduleRv)
        // The day's agenda lists today's clock-in as 签到 with its time cut to hours and minutes and
        // its address.
        waitFor { Host.texts(agenda).containsAll(listOf("签到", "08:55", "西湖区文三路200号")) }
        // The date label starts on today.
        assertEquals(text(day(0)), main.findViewById<TextView>(com.brireno.oneapp.R.id.timeTv).text.toString())
        // the user has approvals waiting in both of the approval screen's 待审 and 待阅 tabs
        waitFor { listOf(ViewIds.pendingIv, ViewIds.readIv).all { main.findViewById<View>(it).visibility == View.VISIBLE } }

        // Tapping the other day of the week row reloads the agenda for it and moves the date
        // label.
        tapDay(main, main.findViewById(com.brireno.oneapp.R.id.calendarView), other)
        waitFor { Host.texts(agenda).contains("17:40") }
        assertEquals(text(other), main.findViewById<TextView>(com.brireno.oneapp.R.id.timeTv).text.toString())
        // Punches are not emptied before each test, so both seeded ones are removed here by their
        // shared id prefix.
        Host.server().store.list("punches").apply { removeAll { it.asJsonObject["id"].asString.startsWith("p-coop") } }
    }
}
