/*
 * Robolectric tests that drive the message and OA approval screens against the test server, signed
 * in as u1001, from the home screen down to the message sessions, message lists, approval tabs and
 * approval search. The helpers find a RecyclerView row by its visible texts and tap it after
 * running the main looper. Every check polls with Host.idleUntil because the screens fill from
 * server calls. Two tests change a record in the server's store (message m204's ifRead, approval
 * p303's state) and set it back in a finally block, so the counts the other tests expect hold even
 * after a failure.
 */
package com.brireno.moduleuser.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.moduleuser.ui.activity.message.MessageActivity
import com.brireno.moduleuser.ui.activity.message.MessageDetailActivity
import com.brireno.moduleuser.ui.activity.message.MessageListActivity
import com.brireno.moduleuser.ui.activity.oa.OaActivityV2
import com.brireno.moduleweb.ui.X5WebActivity
import com.brireno.oneapp.R
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.app.AppLauncher
import com.brireno.oneapp.ui.search.SearchActivity
import com.google.android.material.tabs.TabLayout
import java.time.Duration
import oa.fragment.OaFragment2
import oa.fragment.OaTabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MessageOaTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Calling Host.server() before the first test brings the test server up for the class;
            // the tests call it again later for its store and base URL.
            Host.server()
        }
    }

    /**
     * Only the rows the RecyclerView has laid out are children, so a row scrolled out of view is
     * never found here.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Null while no laid-out row shows the text, which is what the idleUntil conditions wait on
     * while a list loads.
     */
    private fun row(list: RecyclerView, text: String): View? = rows(list).firstOrNull { Host.texts(it).contains(text) }

    private fun tap(view: View) {
        // The looper's clock is moved on 600 ms before the click so that work posted with a delay
        // runs first; the idle() after it runs what the click posted, such as starting the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun home(): Activity {
        // The badge counts and list contents the tests assert are those of u1001's data on the
        // server.
        val main = Host.signedIn("u1001")
        // Waiting for "待审流程(3)" means home has loaded the three pending approvals before any test
        // goes on.
        Host.idleUntil { main.findViewById<TextView>(R.id.processTv).text == "待审流程(3)" }
        return main
    }

    private fun sessions(main: Activity): RecyclerView {
        // Each call starts a new MessageActivity from main, so a second call shows counts fetched
        // afresh rather than a stale list.
        tap(main.findViewById(R.id.messageMoreTv))
        val messages = Host.next(main)
        assertTrue(messages is MessageActivity)
        return messages.findViewById(R.id.recycleView)
    }

    @Test
    fun openingAMessageMarksItReadAndItsCountDrops() {
        try {
            readAMessage()
        } finally {
            // Sets m204 back to unread whether or not the test passed, so its unread count of 1 is
            // there for the next run.
            Host.server().store.find("messages", "id", "m204").addProperty("ifRead", false)
        }
    }

    private fun readAMessage() {
        val main = home()
        // the ticker holds the newest message of each module the user has messages in
        Host.idleUntil { main.findViewById<View>(R.id.messageLt).visibility == View.VISIBLE }
        var list = sessions(main)
        // The 跟投消息 session starts with 1 unread; 系统消息 with 2 is the control that must stay
        // unchanged.
        Host.idleUntil { row(list, "跟投消息")?.let { Host.texts(it).contains("1") } == true }
        assertTrue(Host.texts(row(list, "系统消息")!!).contains("2"))

        tap(row(list, "跟投消息")!!.findViewById(R.id.content_layout))
        // The message list is started from the sessions screen, so it is looked up from the list's
        // own activity rather than from main.
        val page = Host.next(list.context as Activity)
        assertTrue(page is MessageListActivity)
        val items = page.findViewById<RecyclerView>(R.id.recycleView)
        Host.idleUntil { row(items, "钟山府一期跟投方案发布") != null }
        tap(row(items, "钟山府一期跟投方案发布")!!.findViewById(R.id.noticeDetailLl))
        val detail = Host.next(page)
        assertTrue(detail is MessageDetailActivity)
        assertEquals("钟山府一期跟投方案已发布，请于月底前确认", detail.findViewById<TextView>(R.id.descTv).text.toString())
        // Opening the detail is what reports the read, so the test waits on the server's record,
        // not on any view.
        Host.idleUntil { Host.server().store.find("messages", "id", "m204").get("ifRead").asBoolean }

        list = sessions(main)
        // Only the module whose message was read loses its count: 跟投消息 no longer shows 1 while
        // 系统消息 still shows 2.
        Host.idleUntil { row(list, "跟投消息")?.let { !Host.texts(it).contains("1") } == true }
        assertTrue(Host.texts(row(list, "系统消息")!!).contains("2"))
    }

    private fun approvals(main: Activity): ActivityController<OaActivityV2> {
        // The route is not started here; Host.asked(main) returns the intent main asked for, and
        // it must name OaActivityV2.
        AppLauncher.openRoute(main, "/OA/APPROVAL")
        val intent = Host.asked(main)
        assertEquals(OaActivityV2::class.java.name, intent.component!!.className)
        // setup() takes the activity through create, start and resume; the controller is returned
        // so a test can drive its lifecycle later.
        return Robolectric.buildActivity(OaActivityV2::class.java, intent).setup()
    }

    private fun tabs(oa: Activity): List<String> {
        val tab = oa.findViewById<TabLayout>(R.id.tab)
        // Tab labels carry their counts, e.g. "待审(3)", so comparing labels also checks the counts.
        return (0 until tab.tabCount).map { tab.getTabAt(it)!!.text.toString() }
    }

    /** The approvals' titles in [list] (a row still loading has none). */
    private fun titles(list: RecyclerView): List<String> = rows(list).mapNotNull { it.findViewById<TextView>(R.id.contentTv)?.text?.toString() }

    /**
     * Only visible fragments are read, so the result is the selected tab's list alone.
     */
    private fun titles(oa: Activity): List<String> = oa.supportFragments().flatMap { f ->
        if (!f.isVisible) emptyList() else {
            titles(f.requireView().findViewById<RecyclerView>(R.id.oaRv))
        }
    }

    /** The web page [from] started (other starts, such as permission requests, are passed over). */
    private fun web(from: Activity): Intent {
        var page: Intent? = null
        Host.idleUntil {
            page = generateSequence { shadowOf(from).nextStartedActivity }
                .firstOrNull { it.component?.className == X5WebActivity::class.java.name }
            page != null
        }
        return page!!
    }

    private fun Activity.supportFragments() = (this as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments

    @Test
    fun eachApprovalTabListsItsItemsAndAnItemOpensItsPage() {
        val main = home()
        // Both badges on home show 1 for u1001.
        assertEquals("1", main.findViewById<TextView>(R.id.keyBadgeView).text.toString())
        assertEquals("1", main.findViewById<TextView>(R.id.feeBadgeView).text.toString())
        val oa = approvals(main).get()
        Host.idleUntil { tabs(oa) == listOf("待审(3)", "工作沟通(1)", "待阅(1)", "已处理(1)", "我发起(2)") }
        Host.idleUntil { titles(oa) == listOf("滨江花园三期土地款支付申请", "12月差旅费用报销", "补卡申请") }

        val list = oa.supportFragments().first { it.isVisible }.requireView().findViewById<RecyclerView>(R.id.oaRv)
        tap(row(list, "滨江花园三期土地款支付申请")!!.findViewById(R.id.oaLl))
        // The first pending item opens the bridge page with its own id, fd=p301.
        assertEquals(Host.server().baseUrl() + "web/bridge?fd=p301", web(oa).getStringExtra("url"))
        // a page of another system is opened through a signed address
        tap(row(list, "12月差旅费用报销")!!.findViewById(R.id.oaLl))
        // Only the prefix is compared: the ticket begins with the user id, and the rest is not
        // fixed by this test.
        assertTrue(web(oa).getStringExtra("url")!!.startsWith(Host.server().baseUrl() + "web/bridge?fd=p302&client=fee-system&ticket=u1001-"))

        val tab = oa.findViewById<TabLayout>(R.id.tab)
        // Selecting a tab by its index makes that tab's fragment the visible one, which titles(oa)
        // then reads.
        tab.getTabAt(1)!!.select()
        Host.idleUntil { titles(oa) == listOf("关于年会筹备的工作沟通") }
        tab.getTabAt(2)!!.select()
        Host.idleUntil { titles(oa) == listOf("集团2027年度预算编制通知") }
        tab.getTabAt(3)!!.select()
        Host.idleUntil { titles(oa) == listOf("钟山府一期开盘方案审批") }
        tab.getTabAt(4)!!.select()
        Host.idleUntil { titles(oa) == listOf("2027年度经营计划报批", "出差申请-上海") }
    }

    @Test
    fun anApprovalHandledOnItsPageLeavesTheListOnReturn() {
        try {
            handleOnThePage()
        } finally {
            // Sets p303 back to pending even if the test fails, since the other tests expect three
            // pending approvals.
            Host.server().store.find("approvals", "id", "p303").addProperty("state", 0)
        }
    }

    private fun handleOnThePage() {
        val main = home()
        val controller = approvals(main)
        val oa = controller.get()
        Host.idleUntil { titles(oa).size == 3 }
        val list = oa.supportFragments().first { it.isVisible }.requireView().findViewById<RecyclerView>(R.id.oaRv)
        tap(row(list, "补卡申请")!!.findViewById(R.id.oaLl))
        // the web page handles it
        Host.server().store.find("approvals", "id", "p303").addProperty("state", 2)
        // Taking the controller through pause, stop, restart, start and resume is the return from
        // the web page that makes the screen fetch again.
        controller.pause().stop().restart().start().resume()
        Host.idleUntil { titles(oa) == listOf("滨江花园三期土地款支付申请", "12月差旅费用报销") }
        // Handling 补卡申请 moves it out of the pending list: 待审 goes from 3 to 2 and 已处理 from 1 to 2.
        Host.idleUntil { tabs(oa)[0] == "待审(2)" && tabs(oa)[3] == "已处理(2)" }
    }

    @Test
    fun theApprovalSearchFindsTheWordInItsLists() {
        val main = home()
        // The search is opened only once sign-in has saved the _LtpaToken preference.
        Host.idleUntil { SharePreHelper.getInstance().getTextData("_LtpaToken").isNotEmpty() }
        val oa = approvals(main).get()
        tap(oa.findViewById(R.id.title_bar_right_sub_iv))
        val search = Host.next(oa)
        assertTrue(search is SearchActivity)
        // Setting the text alone starts nothing; the IME search action is what runs the search.
        search.findViewById<EditText>(R.id.searchEt).apply { setText("申请") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Host.idleUntil { search.supportFragments().any { it is OaTabFragment } }
        // The search shows an OaTabFragment whose child OaFragment2 pages are told apart by their
        // "index" argument, in the same order as the approval tabs.
        val pages = search.supportFragments().filterIsInstance<OaTabFragment>().single().childFragmentManager.fragments
        fun titles(index: Int) = pages.filterIsInstance<OaFragment2>().single { it.requireArguments().getInt("index") == index }
            .requireView().findViewById<RecyclerView>(R.id.oaRv).let { titles(it) }
        // to handle, and started by me
        Host.idleUntil { titles(0) == listOf("滨江花园三期土地款支付申请", "补卡申请") }
        // "申请" matches 滨江花园三期土地款支付申请 and 补卡申请 among the pending items but not 12月差旅费用报销; among
        // those started by the user it matches 出差申请-上海 but not 2027年度经营计划报批.
        Host.idleUntil { titles(4) == listOf("出差申请-上海") }
    }
}
