/*
 * Checks the Discover and Profile tabs, the settings screen, official documents and news opened by
 * route, and global search. Each test signs a user in through Host, then drives the screens with
 * taps and IME search actions. Results are read from on-screen texts through Host.texts, and also
 * from the server store and SharePreHelper, which the app writes back to. This file's click does
 * not idle after tapping, so each caller waits itself with shows, with Host.idleUntil, or through
 * Host.next finding the started screen. Tests that use routes or search first wait until the
 * _LtpaToken preference is filled in.
 */
package com.brireno.oneapp.ui.v2

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.base.TODOActivity
import androidx.fragment.app.FragmentActivity
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.moduleuser.AddressBookTest
import com.brireno.moduleuser.ui.activity.LinkMansActivity
import com.brireno.moduleuser.ui.activity.profile.ScheduleAuthorizeActivity
import com.brireno.moduleuser.ui.activity.synergy.setting.UserSettingActivity
import com.brireno.moduleweb.ui.X5WebActivity
import com.brireno.oneapp.R
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.AboutActivity
import com.brireno.oneapp.ui.DocumentHistoryActivity
import com.brireno.oneapp.ui.NewsActivity
import com.brireno.oneapp.ui.OfficialDocumentActivity
import com.brireno.oneapp.ui.ProfileActivity
import com.brireno.oneapp.ui.SettingActivity
import com.brireno.oneapp.ui.ShareWxActivity
import com.brireno.oneapp.ui.StaffWelfareActivity
import com.brireno.oneapp.ui.app.AppLauncher
import com.brireno.oneapp.ui.search.SearchActivity
import com.brireno.oneapp.ui.search.SearchContactFragment
import com.brireno.oneapp.ui.search.SearchSummaryFragment
import com.brireno.oneapp.wxapi.WxReceiver
import oa.fragment.OaTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The Discover and Profile tabs, settings, official documents, news and global search. */
@RunWith(RobolectricTestRunner::class)
class DiscoverProfileTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    /**
     * A getter, so every use reads the current server store.
     */
    private val store get() = Host.server().store

    /** Taps the bottom-bar tab titled [title]. */
    private fun tab(main: Activity, title: String) {
        // Host.tab finds the tab view by its title; idling with an always-true check lets the tab
        // switch run before the page is read.
        click(Host.tab(main, title))
        Host.idleUntil { true }
    }

    /** A tap; the clock moves on first, past the screens' double-tap guard. */
    private fun click(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        // Nothing is idled after the click here, unlike in tab; the caller does the waiting.
        view.performClick()
    }

    /**
     * Each word may be part of a longer text and may sit in a different view, but every word must
     * appear.
     */
    private fun shows(a: Activity, vararg words: String) =
        Host.idleUntil { Host.texts(a).let { t -> words.all { w -> t.any { w in it } } } }

    /**
     * Returns the activity that tapping the view with [id] started, as Host.next finds it.
     */
    private fun opens(from: Activity, id: Int): Activity {
        click(from.findViewById<View>(id))
        return Host.next(from)
    }

    @Test
    fun discoverShowsTheServersCoursesAndDocumentsAndKeepsWhatWasRead() {
        val main = Host.signedIn("u1002")
        tab(main, "发现")
        // recommended courses only; documents newest first, four at most
        shows(main, "新员工入职必修课", "项目管理实战", "年度经营计划模板", "差旅报销操作指引")
        // The course holding 安全生产 is not recommended, so it stays off this tab; the search test
        // later finds it among all courses.
        assertFalse(Host.texts(main).any { "安全生产" in it })
        val docs = main.findViewById<RecyclerView>(R.id.documentRv)
        // main.also taps the first document row and passes main on, so Host.next sees the web
        // screen that the tap started.
        val web = Host.next(main.also { click(docs.findViewHolderForAdapterPosition(0)!!.itemView) })
        assertTrue(web is X5WebActivity)
        // The document just opened is now in the reading history that the header icon leads to.
        val history = opens(main, R.id.headerHistoryIv)
        assertTrue(history is DocumentHistoryActivity)
        shows(history, "年度经营计划模板")
        // a document read again from the history opens and stays in it
        val rows = history.findViewById<RecyclerView>(R.id.recycleView)
        Host.idleUntil { rows.findViewHolderForAdapterPosition(0) != null }
        assertTrue(Host.next(history.also { click(rows.findViewHolderForAdapterPosition(0)!!.itemView) }) is X5WebActivity)
        // The history is opened afresh from main to show the entry is still there after being read
        // a second time.
        shows(opens(main, R.id.headerHistoryIv), "年度经营计划模板")
    }

    @Test
    fun profileRowsOpenTheirScreens() {
        val main = Host.signedIn("u1002")
        tab(main, "我的")
        shows(main, "李娜")
        // lina has no feedback with an unread reply, so no dot
        assertEquals(View.GONE, main.findViewById<View>(R.id.newMsgIv).visibility)
        assertTrue(opens(main, R.id.aboutTv) is AboutActivity)
        assertTrue(opens(main, R.id.staff_tv) is StaffWelfareActivity)
        val share = opens(main, R.id.shareTv)
        assertTrue(share is ShareWxActivity)
        // the share goes to the WeChat SDK (no WeChat here: not sent) and listens for WeChat's refresh
        click(share.findViewById(R.id.shareBtn))
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.any { it.broadcastReceiver is WxReceiver })
        assertTrue(opens(main, R.id.collectionTv) is TODOActivity)
        val contacts = opens(main, R.id.contact_tv)
        assertTrue(contacts is LinkMansActivity)
        shows(contacts, "赵一")
    }

    @Test
    fun feedbackDotFollowsUnreadRepliesAndThePushSwitchIsSaved() {
        // zhangwei's feedback f501 has a reply he has not read
        store.find("feedbacks", "id", "f501").addProperty("newNum", 1)
        val main = Host.signedIn("u1001")
        tab(main, "我的")
        Host.idleUntil { main.findViewById<View>(R.id.newMsgIv).visibility == View.VISIBLE }
        val setting = opens(main, R.id.setting_tv)
        assertTrue(setting is SettingActivity)
        val switch = setting.findViewById<Switch>(R.id.switchBtn)
        // The switch starts checked.
        assertTrue(switch.isChecked)
        click(switch)
        // The switch is saved in two places: pushAble on the user in the store, which turns false,
        // and the local _setting_message_notify preference.
        Host.idleUntil { store.user("u1001").has("pushAble") }
        assertFalse(store.user("u1001").get("pushAble").asBoolean)
        // The preference is read with a default of true, so seeing false means the value was
        // really written.
        Host.idleUntil { !SharePreHelper.getInstance().getBooleanData("_setting_message_notify", true) }
        // the other entries open their screens; clearing the cache ends at 0M
        assertTrue(opens(setting, R.id.authorizeRl) is ScheduleAuthorizeActivity)
        assertTrue(opens(setting, R.id.settingRl) is UserSettingActivity)
        click(setting.findViewById<View>(R.id.clearCacheBtn))
        // Idling the looper for two seconds lets the delayed cache clear run, which sets 0M and
        // shows the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("0M", setting.findViewById<TextView>(R.id.cacheTv).text.toString())
        assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun officialDocumentsAndNewsOpenFromTheirRoutes() {
        val main = Host.signedIn("u1002")
        // The token is stored some time after sign-in, so the test waits for it before opening
        // routes.
        Host.idleUntil { SharePreHelper.getInstance().getTextData("_LtpaToken").isNotEmpty() }
        // openRoute starts the route's screen from main, and Host.next then finds that screen.
        AppLauncher.openRoute(main, "/APP/OFFICIAL_DOCUMENT")
        val official = Host.next(main)
        assertTrue(official is OfficialDocumentActivity)
        shows(official, "关于元旦假期安排的通知", "关于调整年度考核安排的通知")
        AppLauncher.openRoute(main, "/APP/NEWS")
        val news = Host.next(main)
        assertTrue(news is NewsActivity)
        shows(news, "集团年度表彰大会圆满举行", "杭州公司滨江项目开盘热销")
    }

    /**
     * Types the word and fires IME_ACTION_SEARCH on the box directly, as the keyboard's search key
     * would, with no tap.
     */
    private fun search(screen: Activity, word: String) {
        val box = screen.findViewById<EditText>(R.id.searchEt)
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    @Test
    fun searchFindsTheWordInEachTabAndAnUnknownWordShowsTheEmptyState() {
        val main = Host.signedIn("u1002")
        Host.idleUntil { SharePreHelper.getInstance().getTextData("_LtpaToken").isNotEmpty() }
        tab(main, "发现")
        val screen = opens(main, R.id.searchTv)
        assertTrue(screen is SearchActivity)
        // its own box, 取消 and history only: no other search screen's views
        assertEquals(listOf("取消", "搜索历史"), Host.texts(screen))
        search(screen, "年度")
        // courses (all, not only recommended), news and official documents
        shows(screen, "年度安全生产规范解读", "集团年度表彰大会圆满举行", "关于调整年度考核安排的通知")
        // 元旦 appears only in an official document title that lacks 年度, so it must not be among the
        // results.
        assertFalse(Host.texts(screen).any { "元旦" in it })
        search(screen, "无此内容")
        // At least three 暂无搜索结果 texts must appear, and nothing from the previous search may
        // remain.
        Host.idleUntil { Host.texts(screen).count { it == "暂无搜索结果" } >= 3 && Host.texts(screen).none { "年度" in it } }
        // the words searched are kept as history
        val again = Host.next(main.also { click(it.findViewById<View>(R.id.searchTv)) })
        shows(again, "年度", "无此内容")
    }

    @Test
    fun searchFindsAPersonInContactsAndApprovalsInTheOaTabs() {
        // Sign-in goes through AddressBookTest.signedInWithBook, so the contacts search has a book
        // to look in.
        val main = AddressBookTest.signedInWithBook("u1001")
        Host.idleUntil { SharePreHelper.getInstance().getTextData("_LtpaToken").isNotEmpty() }
        tab(main, "发现")
        val screen = opens(main, R.id.searchTv) as FragmentActivity
        // the OA tabs: the user's approvals to handle / to read whose title holds the word (one
        // answer in flight per list, so a later search's answers cannot be overtaken)
        search(screen, "2")
        // Returns the texts of the one OaTabFragment whose type argument matches, or an empty list
        // while that fragment or its view does not exist yet; the checks below show type 1 is the
        // list to handle and type 2 the list to read.
        fun oa(type: Int) = screen.supportFragmentManager.fragments.filterIsInstance<OaTabFragment>()
            .singleOrNull { it.requireArguments().getInt("type") == type }?.view?.let { Host.texts(it) }.orEmpty()
        Host.idleUntil { "12月差旅费用报销" in oa(1) && "集团2027年度预算编制通知" in oa(2) }
        // Each approval title must appear in its own list only, never in the other.
        assertFalse("集团2027年度预算编制通知" in oa(1) || "12月差旅费用报销" in oa(2))
        val contacts = screen.supportFragmentManager.fragments.filterIsInstance<SearchContactFragment>().single()
        // The contacts result for 2 does not hold 李娜.
        assertFalse(Host.texts(contacts.requireView()).contains("李娜"))
        // a person's name: found in the contacts, and the OA lists drop what does not hold it
        search(screen, "李娜")
        // Both conditions are waited on together: the contact appears and the earlier approval
        // title drops out of list 1.
        Host.idleUntil { Host.texts(contacts.requireView()).contains("李娜") && "12月差旅费用报销" !in oa(1) }
        // a word only an approval to handle holds: the overview lists it there
        search(screen, "12月差旅")
        // single() requires exactly one SearchSummaryFragment, the overview.
        val overview = screen.supportFragmentManager.fragments.filterIsInstance<SearchSummaryFragment>().single().requireView()
        Host.idleUntil { "12月差旅费用报销" in Host.texts(overview) }
    }

    @Test
    fun aUserWithoutTheProfileTabOpensItFromTheCockpitMenu() {
        // u1004 has the command rights only: the cockpit is the first tab and the menu icon is shown
        val main = Host.signedIn("u1004")
        // For this user, menuIv opens ProfileActivity as a separate screen.
        val profile = opens(main, R.id.menuIv)
        assertTrue(profile is ProfileActivity)
        shows(profile, "赵敏")
    }
}
