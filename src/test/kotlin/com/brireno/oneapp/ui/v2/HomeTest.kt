/*
 * Robolectric tests of the home screen for a signed-in user, run against the Host server and its
 * store. They cover the app grid and the app table saved in Room, launching apps by kind,
 * arranging frequent apps, app-menu routes, QR web log-in, HomeProvider routes and the floating
 * app buttons. home() signs in and waits until the grid shows an exact list of labels. names() and
 * cell() read grid cells by their text. tap() runs main-looper work before and after each click.
 * qr() and scan() feed a generated QR bitmap into the scanner screen. The one test that changes
 * the server's stored sort order puts it back in finally.
 */
package com.brireno.oneapp.ui.v2

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.beans.ExpendData
import com.brireno.modulebase.view.ExpendViewV2
import com.brireno.modulebase.view.drag.ItemDragHelperCallback
import com.brireno.modulebusiness.archives.ui.activity.ArchivesMainActivity
import com.brireno.modulecommand.ui.task.TaskListActivity
import com.brireno.modulecommand.ui.warning.WarningDetailActivity
import com.brireno.modulecommand.ui.warning.WarningListActivity
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.moduletravel.activity.TravelHomeActivity
import com.brireno.moduleuser.ui.activity.synergy.UserSignInActivity
import com.brireno.moduleuser.ui.activity.synergy.sign.UserAttendanceActivity
import com.brireno.moduleweb.ui.X5WebActivity
import com.brireno.oneapp.R
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.net.data.AppVersion
import com.brireno.oneapp.ui.NewsActivity
import com.brireno.oneapp.ui.OfficialDocumentActivity
import com.brireno.oneapp.ui.ScanActivity
import com.brireno.oneapp.ui.ScanResultActivity
import com.brireno.oneapp.ui.app.AppMenuActivity
import com.brireno.oneapp.ui.app.LightAppActivity
import com.brireno.oneapp.ui.app.LightAppManager
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    /**
     * Each visible child's texts are joined into one label, in child order, so comparing the
     * result to a list checks both contents and order; only children currently laid out are
     * counted.
     */
    private fun names(list: RecyclerView): List<String> =
        (0 until list.childCount).map { Host.texts(list.getChildAt(it)).joinToString("") }

    /**
     * Returns the first laid-out child whose texts include the name, and throws
     * NoSuchElementException if none does.
     */
    private fun cell(list: RecyclerView, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { Host.texts(it).contains(name) }

    /**
     * Blocks until the grid shows exactly the expected labels in order, so a test starts only once
     * the user's apps have loaded.
     */
    private fun home(userId: String, grid: List<String>): Activity {
        val main = Host.signedIn(userId)
        Host.idleUntil { names(main.findViewById(R.id.appRv)) == grid }
        return main
    }

    private fun tap(view: View) {
        // Lets 600 ms of posted main-looper work run before the click, then runs whatever the
        // click posted, so the started activity or request is visible right after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun homeShowsTheUsersAppsBannersRankingAndCounts() {
        val main = home("u1001", listOf("知识中心", "任务中心", "经营周报", "项目跟踪", "更多"))
        Host.idleUntil { main.findViewById<TextView>(R.id.taskTv).text == "任务预警(2)" }
        Host.idleUntil { main.findViewById<TextView>(R.id.rankProjectNameTv1).text == "钟山府一期" }
        assertTrue(main.findViewById<TextView>(R.id.rankProjectValueTv1).text.startsWith("5.6"))
        val banner = main.findViewById<BGABanner>(R.id.banner)
        Host.idleUntil { banner.viewPager.adapter?.count == 2 }
        // the app table the other tabs and the app menu read holds what the user may see
        val stored = runBlocking { AppDatabaseHolder.getDatabase(main).appDao().getAll() }.single()
        assertEquals(listOf("a106", "a101", "a105", "a107"), stored.own.map { it.id })
        assertEquals(listOf("a101", "a102", "a103", "a104", "a110", "a111", "a112", "a113", "a105", "a106", "a107", "a109", "a114", "a115"),
            stored.all.flatMap { g -> g.list.map { it.id } })
        Host.screenshot(main, "home-u1001")
    }

    @Test
    fun withoutOwnAppsTheGridTakesTheTopAppsTheUserMaySee() {
        // u1002 has no own apps, so the grid is filled from the top apps this user may see, and
        // a107 is absent from the stored list for this user.
        val main = home("u1002", listOf("任务中心", "流程审批", "经营周报", "知识中心", "更多"))
        val stored = runBlocking { AppDatabaseHolder.getDatabase(main).appDao().getAll() }.single()
        assertFalse(stored.all.flatMap { g -> g.list.map { it.id } }.contains("a107"))
    }

    @Test
    fun tappingAnAppStartsWhatItsKindSays() {
        val main = home("u1001", listOf("知识中心", "任务中心", "经营周报", "项目跟踪", "更多"))
        val grid = main.findViewById<RecyclerView>(R.id.appRv)
        tap(cell(grid, "知识中心"))
        val web = Host.asked(main)
        assertEquals(X5WebActivity::class.java.name, web.component!!.className)
        assertEquals(Host.server().baseUrl() + "web/bridge", web.getStringExtra("url"))

        tap(cell(grid, "任务中心"))
        assertEquals(TaskListActivity::class.java.name, Host.asked(main).component!!.className)

        // the light app's package is fetched after the list and unpacked where the launcher looks
        val app = RuntimeEnvironment.getApplication()
        // Waits with a longer limit (40_000) until version 3 of a105's package has been fetched
        // and unpacked, because tapping 经营周报 earlier would find no local index.
        Host.idleUntil(40_000) { LightAppManager.findLocalIndexPath(app, "a105", "index.html", AppVersion(3, null)) != null }
        tap(cell(grid, "经营周报"))
        val light = Host.asked(main)
        val index = File(light.getStringExtra("url")!!.removePrefix("file://"))
        assertTrue(index.readText().contains("第23周签约"))
        // ARouter's provider opens the stored light app by its resource code
        ARouter.getInstance().navigation(HomeProvider::class.java).openHomeBanner(main, "APP-YY-JYZB")
        val opener = Host.next(main)
        assertTrue(opener is LightAppActivity)
        assertEquals("file://" + index.path, Host.asked(opener).getStringExtra("url"))
    }

    @Test
    fun arrangedFrequentAppsAreSavedAndShownAgain() {
        // The u1001 entry is deep-copied because arrange() changes the shared store;
        // JsonObject.add replaces the member, so finally puts back the old order.
        val sorts = Host.server().store.`object`("appSorts")
        val before = sorts.get("u1001").deepCopy()
        try {
            arrange()
        } finally {
            sorts.add("u1001", before)
        }
    }

    private fun arrange() {
        // location was allowed before: the start asks for nothing, so the menu's result comes back to 首页
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val main = home("u1001", listOf("知识中心", "任务中心", "经营周报", "项目跟踪", "更多"))
        tap(cell(main.findViewById(R.id.appRv), "更多"))
        val menu = Host.next(main) as AppMenuActivity
        val list = menu.findViewById<RecyclerView>(R.id.my_app_rv)
        Host.idleUntil { names(list).contains("我的日程") }
        // The subtitle toggles edit mode. The first tap enters it, and the second tap below ends
        // it and submits the order, which leads to the success toast.
        val edit = menu.findViewById<TextView>(R.id.title_bar_subtitle_tv)
        tap(edit)
        tap(cell(list, "我的日程"))
        // a drag that passes a cell moves 知识中心 there and shifts the apps between, as the grid shows it
        ItemDragHelperCallback().onMove(list, list.findViewHolderForAdapterPosition(1)!!, list.findViewHolderForAdapterPosition(3)!!)
        tap(edit)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "数据提交成功" }
        assertEquals("[\"a101\",\"a105\",\"a106\",\"a107\",\"a104\"]",
            Host.server().store.`object`("appSorts").get("u1001").toString())

        // back on 首页 the grid shows the arranged apps
        menu.onBackPressed()
        // Robolectric does not hand a finished activity's result to its caller, so the menu's
        // result code and intent are passed to the home screen by hand.
        shadowOf(main).receiveResult(menu.intent, shadowOf(menu).resultCode, shadowOf(menu).resultIntent)
        Host.idleUntil { names(main.findViewById(R.id.appRv)) == listOf("任务中心", "经营周报", "知识中心", "项目跟踪", "我的日程", "更多") }
    }

    @Test
    fun eachRoutedScreenOpensFromTheAppMenu() {
        val main = home("u1001", listOf("知识中心", "任务中心", "经营周报", "项目跟踪", "更多"))
        tap(cell(main.findViewById(R.id.appRv), "更多"))
        val menu = Host.next(main) as AppMenuActivity
        val list = menu.findViewById<RecyclerView>(R.id.my_app_rv)
        Host.idleUntil { names(list).contains("全部应用") }
        mapOf("预警信息" to WarningListActivity::class.java, "考勤统计" to UserAttendanceActivity::class.java,
            "移动打卡" to UserSignInActivity::class.java, "房产新闻" to NewsActivity::class.java,
            "房产公文" to OfficialDocumentActivity::class.java, "档案借阅" to ArchivesMainActivity::class.java,
            "文旅资源库" to TravelHomeActivity::class.java).forEach { (name, screen) ->
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            // Scrolling to the last item lays out rows further down, so each name is looked for
            // after its row may have been created.
            Host.idleUntil { names(list).contains(name) }
            tap(cell(list, name))
            assertEquals(screen, Host.next(menu).javaClass)
        }
    }

    private fun qr(text: String): Bitmap {
        // Encodes the text into a 240×240 module matrix. The loop below paints each set module
        // black and the rest white, giving a bitmap the scanner can decode.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240)
        val bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)
        for (x in 0 until 240) for (y in 0 until 240) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        return bitmap
    }

    private fun scan(main: Activity, text: String): Activity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        tap(main.findViewById(R.id.scanIv))
        val scanner = Host.next(main)
        assertTrue(scanner is ScanActivity)
        // The generated bitmap is handed straight to the view's frame handler, and the screen it
        // then starts is returned.
        scanner.findViewById<ZBarView>(R.id.zbarView).onPreviewFrame(qr(text))
        return Host.next(scanner)
    }

    @Test
    fun scanningALogInCodeConfirmsTheWebLogIn() {
        val main = home("u1001", listOf("知识中心", "任务中心", "经营周报", "项目跟踪", "更多"))
        val result = scan(main, "https://sso-portal.example/login?code=qr7f3a9c")
        assertTrue(result is ScanResultActivity)
        val login = result.findViewById<TextView>(R.id.loginTv)
        Host.idleUntil { login.visibility == View.VISIBLE }
        tap(login)
        Host.idleUntil { result.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The server's store shows the scanned code as confirmed and tied to the signed-in user.
        val code = Host.server().store.find("qrCodes", "code", "qr7f3a9c")
        assertEquals("confirmed", code.get("status").asString)
        assertEquals("u1001", code.get("userId").asString)
    }

    @Test
    fun anExpiredLogInCodeIsRefused() {
        val main = home("u1001", listOf("知识中心", "任务中心", "经营周报", "项目跟踪", "更多"))
        // The server refuses this code as expired, so the login button must stay hidden.
        val result = scan(main, "https://sso-portal.example/login?code=qr0ld001")
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "二维码已失效" }
        assertTrue(result.findViewById<TextView>(R.id.loginTv).visibility != View.VISIBLE)
    }

    @Test
    fun providerRoutesPassTheirExtraAndUnknownRoutesAskForAnUpdate() {
        val main = home("u1001", listOf("知识中心", "任务中心", "经营周报", "项目跟踪", "更多"))
        val provider = ARouter.getInstance().navigation(HomeProvider::class.java)
        // The extra is a JSON string nested inside the outer JSON, and its id must arrive as the
        // detail screen's "id" extra.
        provider.openHomeDetail(main, "{\"path\":\"/COMMAND/WARNING\",\"extra\":\"{\\\"id\\\":\\\"a201\\\"}\"}")
        val detail = Host.asked(main)
        assertEquals(WarningDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("a201", detail.getStringExtra("id"))
        // A path no route knows leads to the update toast instead of a started screen.
        provider.openHomeCategory(main, "/NO/SUCH")
        assertEquals("请更新至最新版本，体验新功能！", ShadowToast.getTextOfLatestToast())
        // the partner app's route hands its link (with the token) to the partner's package only
        val partner = ComponentName("cn.brireno.qc", "cn.brireno.qc.ThreeAppActivity")
        // The partner activity is registered with action cn.brireno.qc, the default category and
        // the brireno scheme, so the route's implicit intent has something to resolve to.
        shadowOf(main.packageManager).addActivityIfNotPresent(partner)
        shadowOf(main.packageManager).addIntentFilterForActivity(partner, IntentFilter("cn.brireno.qc").apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("brireno") })
        provider.openHomeCategory(main, "/APP/YDYF")
        // Started intents are read in order until the one with the partner action turns up, and it
        // must be addressed to the partner's package.
        assertEquals("cn.brireno.qc", generateSequence { shadowOf(main).nextStartedActivity }.first { it.action == "cn.brireno.qc" }.`package`)
    }

    @Test
    fun floatingAppButtonsAddedTwiceAreNotDoubled() {
        val buttons = ExpendViewV2(RuntimeEnvironment.getApplication())
        buttons.addViews(listOf(ExpendData("a1", "甲", null, "", null, null), ExpendData("a2", "乙", null, "", null, null)))
        // The second call adds one new button to the two already there, so the count grows by one
        // and nothing is added twice.
        buttons.addViews(listOf(ExpendData("a3", "丙", null, "", null, null)))
        // three buttons and the one that fans them out
        assertEquals(4, buttons.childCount)
    }
}
