/*
 * Robolectric tests of the project tracker that sign in, open the tracker route through
 * AppLauncher and drive its real activities and fragments against the stub server Host starts once
 * for the class. The list test checks the seeded projects, narrows them by a status picked from a
 * popup and then searches from the keyboard. The route test passes a project as JSON so its detail
 * opens at once. The detail test reads each nested fragment's texts and opens the risk, sign and
 * consumer lists. Host.next returns the activity a tap started, and Host.idleUntil runs the app
 * until its condition holds, so checks wait for loads instead of asserting at once.
 */
package com.brireno.moduleprojecttracker

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brireno.modulecommand.signedInAgain
import com.brireno.modulecommand.tapText
import com.brireno.moduleprojecttracker.activity.ConsumerListActivity
import com.brireno.moduleprojecttracker.activity.RiskListActivity
import com.brireno.moduleprojecttracker.activity.SignListActivity
import com.brireno.moduleprojecttracker.activity.TrackerMainActivity
import com.brireno.moduleprojecttracker.fragment.ProjectDetailChannelFragment
import com.brireno.moduleprojecttracker.fragment.ProjectDetailCoreFragment
import com.brireno.moduleprojecttracker.fragment.ProjectDetailPlanFragment
import com.brireno.moduleprojecttracker.fragment.ProjectDetailSignFragment
import com.brireno.moduleprojecttracker.fragment.ProjectDetailSummaryFragment
import com.brireno.moduleprojecttracker.fragment.ProjectProgressFragment
import com.brireno.oneapp.R
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.app.AppLauncher
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrackerTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Runs once before any test, so every test in the class works against the same server
            // and its data.
            Host.server()
        }
    }

    /**
     * Signs in as u1001, routes to the tracker and returns only after the seeded project 滨江花园一期 is
     * listed, so callers start from a loaded list.
     */
    private fun openTracker(): TrackerMainActivity {
        val main = signedInAgain("u1001")
        AppLauncher.openRoute(main, "/PROJECT/TRACKER")
        val tracker = Host.next(main) as TrackerMainActivity
        Host.idleUntil { Host.texts(tracker).contains("滨江花园一期") }
        return tracker
    }

    /** The texts of the (nested) fragment of [type] shown by [activity]. */
    private fun panel(activity: Activity, type: Class<out Fragment>): List<String> {
        // Depth-first search: the first fragment of the type at this level wins, otherwise each
        // fragment's child manager is searched, so fragments nested inside other fragments are
        // found.
        fun find(fragments: List<Fragment>): Fragment? = fragments.firstOrNull { type.isInstance(it) }
            ?: fragments.firstNotNullOfOrNull { find(it.childFragmentManager.fragments) }
        // The !! fails the test here if no such fragment is attached or it has no view.
        return Host.texts(find((activity as FragmentActivity).supportFragmentManager.fragments)!!.view!!)
    }

    /**
     * Same search as panel, but returns the fragment's root view so a test can click views inside
     * it by id.
     */
    private fun panelView(activity: Activity, type: Class<out Fragment>): View {
        fun find(fragments: List<Fragment>): Fragment? = fragments.firstOrNull { type.isInstance(it) }
            ?: fragments.firstNotNullOfOrNull { find(it.childFragmentManager.fragments) }
        return find((activity as FragmentActivity).supportFragmentManager.fragments)!!.view!!
    }

    @Test
    fun listShowsTheServersProjectsAndAStatusNarrowsIt() {
        val tracker = openTracker()
        val texts = Host.texts(tracker)
        // Before any filter, the texts of the whole screen, company and group rows included, must
        // hold both phases of 滨江花园 and 西湖云庐一期; the list itself goes into the failure message.
        assertTrue(texts.toString(), texts.containsAll(listOf("杭州公司", "滨江花园", "滨江花园一期", "滨江花园二期", "西湖云庐一期")))
        tapText(tracker.window.decorView, "全部状态")
        // A condition that is already true lets pending main-thread work run once, so the status
        // popup exists before it is read.
        Host.idleUntil { true }
        // The options live in a popup window outside the activity's view tree, so they are reached
        // through the application's latest popup.
        tapText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "全部交付")
        // After 全部交付 is chosen, the wait ends once 滨江花园一期 is gone; 西湖云庐一期 must stay, while 滨江花园二期
        // and 南京公司 must not appear.
        Host.idleUntil { !Host.texts(tracker).contains("滨江花园一期") }
        assertTrue(Host.texts(tracker).contains("西湖云庐一期"))
        assertFalse(Host.texts(tracker).toString(), Host.texts(tracker).any { it in listOf("滨江花园二期", "南京公司") })
        // a search from the keyboard keeps the chosen status: 滨江花园 has no delivered phase
        tracker.findViewById<EditText>(R.id.searchEt).apply { setText("滨江"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        // Each round idles the main looper for 100 ms so delayed work runs; the wait ends when the
        // empty-state view is shown.
        Host.idleUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); tracker.findViewById<View>(R.id.emptyTv).isShown }
        // Only the search result list is checked for the phase.
        assertFalse(Host.texts(tracker.findViewById<View>(R.id.searchRv)).contains("滨江花园一期"))
    }

    @Test
    fun routeWithAProjectOpensItsDetail() {
        val main = signedInAgain("u1001")
        // The third argument carries the stage, project and org codes as JSON, which sends the
        // tracker straight to that project's detail.
        AppLauncher.openRoute(main, "/PROJECT/TRACKER", """{"proStageCode":"P002-01","projCode":"P002","orgCode":"C001"}""")
        val tracker = Host.next(main) as TrackerMainActivity
        // Both the project's name and the 项目监控 tab must appear, which shows the detail for
        // P002-01.
        Host.idleUntil { Host.texts(tracker).contains("西湖云庐一期") && Host.texts(tracker).contains("项目监控") }
        // The first project of the list is not shown, so the detail stands alone.
        assertFalse(Host.texts(tracker).contains("滨江花园一期"))
    }

    @Test
    fun detailPanelsShowTheProjectsFiguresAndOpenTheirLists() {
        val tracker = openTracker()
        // The detail opens inside the same activity, so its panels are read from tracker.
        tapText(tracker.window.decorView, "滨江花园一期")
        // "项目监控": risks, success rule and task figures, the plan groups; the risks open their list
        Host.idleUntil(30_000) { panel(tracker, ProjectDetailCoreFragment::class.java).contains("87.50%") }
        // Figures use thousands separators and two decimals: 1,050.00 less 1,200.00 gives -150.00,
        // and 87.50% plus 12.50% makes 100%.
        assertTrue(panel(tracker, ProjectDetailCoreFragment::class.java).containsAll(listOf("(工程)【里程碑】主体封顶", "12.50%",
            "1,200.00", "1,050.00", "-150.00")))
        Host.idleUntil { panel(tracker, ProjectDetailPlanFragment::class.java).containsAll(listOf("工程", "营销", "设计")) }
        // The risk label opens RiskListActivity, which Host.next returns as the activity the
        // tracker started.
        panelView(tracker, ProjectDetailCoreFragment::class.java).findViewById<View>(R.id.riskLabelTv).performClick()
        val risks = Host.next(tracker) as RiskListActivity
        Host.idleUntil { Host.texts(risks).contains("(工程)【一级节点】外立面施工") }
        assertTrue(Host.texts(risks).contains("(营销)【一级节点】二批次推盘"))

        // "项目详情": facts, team and shareholders, progress, signs and channel figures, and their lists
        tapText(tracker.window.decorView, "项目详情")
        // Switching to 项目详情 loads the other panels; the channel figure is shown in units of 万 with
        // two decimals.
        Host.idleUntil(30_000) { panel(tracker, ProjectDetailChannelFragment::class.java).contains("11.51万") }
        Host.idleUntil { panel(tracker, ProjectDetailSummaryFragment::class.java).contains("项目总经理") }
        assertTrue(panel(tracker, ProjectDetailSummaryFragment::class.java).containsAll(listOf("51.00%", "186,000.00万元", "合作方甲",
            "49.00%", "李娜")))
        assertTrue(panel(tracker, ProjectProgressFragment::class.java).containsAll(listOf("里程碑计划", "首次开盘", "工程节点监控",
            "地下室结构完成")))
        // The sign panel shows this month's amount and count beside the running totals, amounts in
        // 万 and counts in 套.
        assertTrue(panel(tracker, ProjectDetailSignFragment::class.java).containsAll(listOf("225.00万", "累计 1,369.00万", "2套", "累计 7套")))
        // Saves an image of the detail screen under the name tracker-detail.
        Host.screenshot(tracker, "tracker-detail")
        // The tap is limited to the sign panel's view, so only its 查看全部 can be matched.
        tapText(panelView(tracker, ProjectDetailSignFragment::class.java), "查看全部")
        val signs = Host.next(tracker) as SignListActivity
        // this month's signs (their dates follow the day the server starts)
        Host.idleUntil { Host.texts(signs).any { it.startsWith("置业顾问：") } }
        // Amounts are checked only by their prefix and the 万 suffix, since the rows depend on the
        // day.
        assertTrue(Host.texts(signs).any { it.startsWith("累计金额：") && it.endsWith("万") })
        panelView(tracker, ProjectDetailChannelFragment::class.java).findViewById<View>(R.id.consumerListTv).performClick()
        val consumers = Host.next(tracker) as ConsumerListActivity
        // Consumers are listed as the name followed by the phone number in parentheses.
        Host.idleUntil { Host.texts(consumers).contains("冯一(13900000001)") }
        assertTrue(Host.texts(consumers).contains("卫四(13900000004)"))
    }
}
