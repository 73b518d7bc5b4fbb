/*
 * Drives the travel module end to end under Robolectric, signing users in and opening screens
 * through Host, and checks both what the screens show and the JSON records in the server's store.
 * The private helpers carry each test through the UI: openTravel and fromMenu reach screens,
 * settle, later and Host.idleUntil let queued work run, laidOut makes rows exist, and tap, tapRow,
 * tapText and choose find and click views. The server is started once for the class, and
 * openTravel signs in again on every call, so a test switches users by opening the module anew.
 */
package com.brireno.moduletravel

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.brireno.modulebase.utils.UserHelper
import com.brireno.moduletravel.activity.ExaminDetailActivity
import com.brireno.moduletravel.activity.InputActivity
import com.brireno.moduletravel.activity.InputRecordDetailActivity
import com.brireno.moduletravel.activity.MyExamineActivity
import com.brireno.moduletravel.activity.MyInputActivity
import com.brireno.moduletravel.activity.SearchActivity
import com.brireno.moduletravel.activity.SearchDetailActivity
import com.brireno.moduletravel.activity.SearchResultActivity
import com.brireno.moduletravel.activity.TravelHomeActivity
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.LaunchActivity
import com.brireno.oneapp.ui.MainActivity
import com.brireno.oneapp.ui.app.AppLauncher
import com.google.gson.JsonObject
import java.io.File
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * NATIVE graphics mode has real graphics code draw bitmaps, so the JPEG written for the camera
 * result and the screenshot hold actual pixels.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TravelTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    /**
     * Read through Host.server() on each use rather than kept in a field.
     */
    private val store get() = Host.server().store

    private fun openTravel(userId: String): TravelHomeActivity {
        // Signs in as userId, opens the travel route from the main screen and casts the next
        // screen to TravelHomeActivity, which fails the test if another screen opens.
        val main = Host.signedIn(userId)
        AppLauncher.openRoute(main, "/MODULE/TRAVEL")
        return Host.next(main) as TravelHomeActivity
    }

    /** The menu tab's row [row], and the screen it opens. */
    private fun fromMenu(home: TravelHomeActivity, row: Int): Activity {
        // After the tab switch the row is not there at once, so the helper waits until
        // findViewById returns it before clicking.
        home.findViewById<RadioGroup>(R.id.tabGroup).check(R.id.menuTab)
        Host.idleUntil { home.findViewById<View>(row) != null }
        home.findViewById<View>(row).performClick()
        return Host.next(home)
    }

    /** Lets frames and delayed work run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Past the 500 ms in which a view takes no second tap. */
    private fun later() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /** [view] laid out at a phone's size (popup contents are not laid out by themselves here). */
    private fun laidOut(view: View): View {
        // Width is exactly 1080 pixels and height at most 1920, then the view is placed at its
        // measured height; a RecyclerView creates its child rows only in layout, so this is what
        // lets getChildAt and findViewHolderForAdapterPosition return rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        view.layout(0, 0, 1080, view.measuredHeight)
        return view
    }

    /** Clicks the first view under [row] that listens for clicks. */
    private fun tap(row: View) {
        // Depth first, the row itself before its children and children in order, so the outermost
        // clickable view wins; with none, the !! fails the test.
        fun find(v: View): View? {
            if (v.hasOnClickListeners()) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        find(row)!!.performClick()
    }

    /** The row of [list] that shows [text]. */
    private fun row(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { Host.texts(it).contains(text) }

    private fun tapRow(screen: Activity, list: Int, text: String) {
        // Each poll settles before searching; once the row has appeared, the list is searched
        // again for the tap.
        Host.idleUntil { settle(); row(screen.findViewById(list), text) != null }
        tap(row(screen.findViewById(list), text)!!)
    }

    /** The option [name] of the selector opened by [field]. */
    private fun choose(input: Activity, field: Int, name: String) {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        input.findViewById<View>(field).performClick()
        // The selector is the application's latest popup window once it is showing.
        Host.idleUntil { app.latestPopupWindow?.isShowing == true }
        val list = laidOut(app.latestPopupWindow.contentView).findViewById<RecyclerView>(R.id.listRv)
        later() // the popup's rows are reused from the last pick
        tap(row(list, name)!!)
        // The field's own text view, given by findTextOf, must now show the picked name.
        assertEquals(name, input.findViewById<TextView>(findTextOf(field)).text.toString())
    }

    /**
     * Maps each selector row to its text view; any other field, progressLl in these tests, falls
     * to progressTv.
     */
    private fun findTextOf(field: Int) = when (field) {
        R.id.typeLl -> R.id.typeTv
        R.id.propertyLl -> R.id.propertyTv
        R.id.industryLl -> R.id.industryTv
        R.id.classifyLl -> R.id.classifyTv
        else -> R.id.progressTv
    }

    private fun search(home: TravelHomeActivity, word: String): SearchResultActivity {
        home.findViewById<View>(R.id.searchTv).performClick()
        val search = Host.next(home) as SearchActivity
        // its own box and 取消 above its history: no other search screen's views
        assertEquals(listOf("取消"), Host.texts(search).takeWhile { it != "历史搜索" })
        val input = search.findViewById<EditText>(R.id.searchEt)
        input.setText(word)
        // Sends IME_ACTION_SEARCH to the box's editor action handling, which must open the result
        // screen next.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return Host.next(search) as SearchResultActivity
    }

    private fun type(screen: Activity, vararg fields: Pair<Int, String>) =
        fields.forEach { screen.findViewById<EditText>(it.first).setText(it.second) }

    @Test
    fun anEnteredResourceIsReviewedFoundByNameAndProvinceAndApplied() {
        val home = openTravel("u1002")
        // Waits for the home screen's loaded data before the entry starts.
        Host.idleUntil { Host.texts(home).contains("文旅行业 2") }
        home.findViewById<View>(R.id.inputButton).performClick()
        val input = Host.next(home) as InputActivity
        type(input, R.id.resourcesNameEv to "千岛湖游艇俱乐部", R.id.numberEv to "91330127MA2QD00005",
            R.id.areaTv to "浙江省杭州市淳安县", R.id.describeTv to "华东最大的湖泊游艇基地", R.id.suggestTv to "水上文旅项目合作",
            R.id.scopeTv to "长三角", R.id.appealEv to "寻找度假区合作方", R.id.incomeEv to "游艇运营分成")
        // Each choose also asserts that the field now shows the picked option.
        choose(input, R.id.typeLl, "二类资源")
        choose(input, R.id.propertyLl, "民营企业")
        choose(input, R.id.industryLl, "文旅行业")
        choose(input, R.id.classifyLl, "景区")
        choose(input, R.id.progressLl, "初步接洽")
        // laidOut returns a View, hence the cast; only after layout does the contact list have its
        // first row to fill.
        val contact = laidOut(input.findViewById<RecyclerView>(R.id.contactRv)).let { (it as RecyclerView).getChildAt(0) }
        contact.findViewById<EditText>(R.id.nameTv).setText("吴越")
        contact.findViewById<EditText>(R.id.phoneTv).setText("13900000055")
        contact.findViewById<EditText>(R.id.positionTv).setText("运营总监")
        // two contacts more; the first of them is removed, then one more is added
        val contacts = input.findViewById<RecyclerView>(R.id.contactRv)
        // Settles and lays the list out again before each lookup, so newly added rows are bound;
        // the !! fails if position i has no row.
        fun contactAt(i: Int): View { settle(); laidOut(contacts); return contacts.findViewHolderForAdapterPosition(i)!!.itemView }
        fun fill(i: Int, name: String, phone: String) = contactAt(i).apply {
            findViewById<EditText>(R.id.nameTv).setText(name)
            findViewById<EditText>(R.id.phoneTv).setText(phone)
            findViewById<EditText>(R.id.positionTv).setText("经理")
        }
        // Each added contact is the last row, at itemCount - 1; later() between taps keeps the
        // next tap from being ignored by the 500 ms guard.
        for ((name, phone) in listOf("钱塘" to "13900000056", "孙湖" to "13900000057")) {
            input.findViewById<View>(R.id.addContactTv).performClick(); later()
            fill(contacts.adapter!!.itemCount - 1, name, phone)
        }
        // After the loop the positions are 0 first contact, 1 second, 2 third; deleting position 1
        // leaves the first and the third, the new row takes position 2, so the saved linkman order
        // asserted below is first, third, fourth.
        contactAt(1).findViewById<View>(R.id.deleteIv).performClick(); later()
        input.findViewById<View>(R.id.addContactTv).performClick(); later()
        fill(2, "周舟", "13900000058")

        // the image from the camera: the shot is written where the camera was asked to put it
        input.findViewById<View>(R.id.upIv).performClick()
        // The take-photo button of the picker popup starts the camera activity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            .findViewById<View>(R.id.btn_take_photo).performClick()
        val camera = shadowOf(input).nextStartedActivityForResult
        // Builds the path from Pictures under the external files directory, falling back to
        // filesDir, and the last path segment of the uri the camera was given.
        val shot = File(File(input.getExternalFilesDir(null) ?: input.filesDir, "Pictures"),
            camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        // Writes a blank 40 by 30 bitmap as JPEG at quality 90.
        shot.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(input).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(View.VISIBLE, input.findViewById<View>(R.id.deleteIv).visibility)

        input.findViewById<View>(R.id.applyBt).performClick()
        // Polls the store until the record exists; the next find reads it once more for the
        // assertions.
        Host.idleUntil { store.find("travelResources", "resourceName", "千岛湖游艇俱乐部") != null }
        val saved = store.find("travelResources", "resourceName", "千岛湖游艇俱乐部")
        assertEquals("1", saved["approvalStatus"].asString)
        assertEquals(listOf("吴越", "孙湖", "周舟"), saved["linkman"].asJsonArray.map { it.asJsonObject["name"].asString })
        // The stored value doubles as the failure message, so a failed check shows it.
        assertTrue(saved["images"].asString, saved["images"].asString.endsWith("travel.png"))
        Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }

        // in My input, while it waits for review
        val mine = fromMenu(openTravel("u1002"), R.id.travel_input) as MyInputActivity
        Host.idleUntil { Host.texts(mine).contains("千岛湖游艇俱乐部") }

        // a reviewer approves it
        val review = fromMenu(openTravel("u1001"), R.id.examine2Rl) as MyExamineActivity
        tapRow(review, R.id.examineRv, "千岛湖游艇俱乐部")
        val detail = Host.next(review) as ExaminDetailActivity
        Host.idleUntil { detail.findViewById<View>(R.id.passTv).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.passTv).performClick()
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "审核成功" }
        // Reads the saved object fetched before the review, so the test expects that object to
        // show the new status.
        assertEquals("2", saved["approvalStatus"].asString)

        // found by its name and by its province; its detail opens and an application is saved
        val byName = search(openTravel("u1001"), "千岛湖游艇")
        Host.idleUntil { settle(); Host.texts(byName).contains("千岛湖游艇俱乐部") }
        val byProvince = search(openTravel("u1001"), "浙江")
        // The province word must match the new resource and a second one, but not the resource
        // checked on the next line.
        Host.idleUntil { settle(); Host.texts(byProvince).containsAll(listOf("千岛湖游艇俱乐部", "西湖文化旅游度假区")) }
        assertFalse(Host.texts(byProvince).contains("珠海海洋主题乐园"))
        tapRow(byProvince, R.id.resultRv, "千岛湖游艇俱乐部")
        val shown = Host.next(byProvince) as SearchDetailActivity
        Host.idleUntil { Host.texts(shown).contains("华东最大的湖泊游艇基地") }
        shown.findViewById<EditText>(R.id.reasonEv).setText("滨江花园水上配套")
        shown.findViewById<View>(R.id.projectRl).performClick()
        Host.idleUntil { Host.texts(shown).contains("确定") }
        // tapText searches the whole window, so it reaches the 确定 button of the project picker.
        tapText(shown.window.decorView, "确定")
        assertEquals("杭州市 - 滨江花园", shown.findViewById<TextView>(R.id.projectTv).text.toString())
        shown.findViewById<View>(R.id.applyBt).performClick()
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "申请成功" }
        // Takes the last audit of kind 3 for this resource's id; last throws when there is none,
        // failing the test before the project and applicant checks.
        val applied = store.list("travelAudits").map { it as JsonObject }
            .last { it["kind"].asString == "3" && it["resourceId"].asString == saved["id"].asString }
        assertEquals("p1", applied["projectId"].asString)
        assertEquals("u1001", applied["applicantId"].asString)
        Host.screenshot(shown, "travel-detail-applied")
    }

    /**
     * Searches children from last to first, so of several matching views the one drawn last, such
     * as a button above the screen, is clicked; only a TextView with exactly this text and a click
     * listener counts.
     */
    private fun tapText(root: View, text: String) {
        fun find(v: View): View? {
            if (v is TextView && v.text.toString() == text && v.hasOnClickListeners()) return v
            if (v is ViewGroup) for (i in v.childCount - 1 downTo 0) find(v.getChildAt(i))?.let { return it }
            return null
        }
        find(root)!!.performClick()
    }

    @Test
    fun aSearchWithNoMatchShowsTheEmptyStateAndAViewedResourceIsInBrowseHistory() {
        val none = search(openTravel("u1002"), "不存在的资源")
        // The empty state is ready once descTv shows; the result list must then be hidden.
        Host.idleUntil { none.findViewById<View>(R.id.descTv).visibility == View.VISIBLE }
        assertTrue(Host.texts(none).contains("未找到相关资源"))
        assertEquals(View.GONE, none.findViewById<View>(R.id.resultRv).visibility)

        val found = search(openTravel("u1001"), "天府")
        tapRow(found, R.id.resultRv, "天府软件产业园")
        val detail = Host.next(found) as SearchDetailActivity
        Host.idleUntil { Host.texts(detail).contains("西部软件产业集聚区") }
        // A resource only viewed, not applied for, must appear in the browsing list.
        val browsed = fromMenu(openTravel("u1001"), R.id.browsing)
        Host.idleUntil { settle(); Host.texts(browsed).contains("天府软件产业园") }
    }

    @Test
    fun aMaintenanceLogIsFiledUnderTheResourcesProgress() {
        val mine = fromMenu(openTravel("u1002"), R.id.travel_input) as MyInputActivity
        tapRow(mine, R.id.inputRv, "宁波东钱湖度假酒店")
        val input = Host.next(mine) as InputActivity
        Host.idleUntil { input.findViewById<EditText>(R.id.resourcesNameEv).text.toString() == "宁波东钱湖度假酒店" }
        input.findViewById<View>(R.id.title_bar_subtitle_tv).performClick() // 记录
        val log = Host.next(input) as InputRecordDetailActivity
        Host.idleUntil { Host.texts(log).contains("初步接洽") }
        log.findViewById<EditText>(R.id.contentEv).setText("敲定二期合作协议条款")
        log.findViewById<View>(R.id.tv_commit).performClick()
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "提交成功" }
        // The entry must land in the records of the last stage in the progressList of r4, and that
        // stage's progress must be the one the log screen showed.
        val stage = store.find("travelResources", "id", "r4").getAsJsonArray("progressList").last().asJsonObject
        assertEquals("初步接洽", stage["progress"].asString)
        assertTrue(stage.getAsJsonArray("records").any { it.asJsonObject["content"].asString == "敲定二期合作协议条款" })
        // an empty entry is refused on the screen
        later()
        // later() lets this second tap through the 500 ms guard, so the refusal toast comes from
        // the screen's own check.
        log.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请填写资源维系日志", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anIncompleteEntryIsRefusedAndStaffSeeNoReviewRow() {
        val home = openTravel("u1002")
        home.findViewById<View>(R.id.inputButton).performClick()
        val input = Host.next(home) as InputActivity
        // The record count before both taps, compared at the end to show that neither refused tap
        // stored anything.
        val before = store.list("travelResources").size()
        input.findViewById<View>(R.id.applyBt).performClick()
        assertEquals("请填写资源名称", ShadowToast.getTextOfLatestToast())
        input.findViewById<EditText>(R.id.resourcesNameEv).setText("半填的资源")
        input.findViewById<EditText>(R.id.numberEv).setText("91330100MA2XX00009")
        later()
        input.findViewById<View>(R.id.applyBt).performClick()
        assertEquals("请选择资源类型", ShadowToast.getTextOfLatestToast())
        assertEquals(before, store.list("travelResources").size())

        home.findViewById<RadioGroup>(R.id.tabGroup).check(R.id.menuTab)
        Host.idleUntil { home.findViewById<View>(R.id.examine2Rl) != null }
        assertEquals(View.GONE, home.findViewById<View>(R.id.examine2Rl).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.manageRl).visibility)
    }

    /** A tapped push of [type] naming the resource [id]. */
    private fun tapPush(from: Activity, type: String, id: String): Activity {
        // extension is itself JSON text inside the extra, so the resource id is quoted twice: once
        // in the inner object and once as the string value.
        val extra = JsonObject().apply { addProperty("msgType", type); addProperty("extension", """{"resourceId":"$id"}""") }
        // Delivers the extra as an opened notification, started from the given screen.
        JPushInterface.deliver(from, JPushInterface.ACTION_NOTIFICATION_OPENED, extra.toString())
        return Host.next(from) // NotifyMessageActivity
    }

    @Test
    fun aTappedReviewPushOpensTheResourcesReview() {
        // the app running: 1601 opens the resource's pending review with the decision buttons
        val main = Host.signedIn("u1001")
        // The screen returned by tapPush opens the review next, so Host.next is applied to it once
        // more.
        val pending = Host.next(tapPush(main, "1601", "r4")) as ExaminDetailActivity
        Host.idleUntil { pending.findViewById<View>(R.id.passTv).visibility == View.VISIBLE }
        assertTrue(Host.texts(pending).containsAll(listOf("宁波东钱湖度假酒店", "新增资源")))

        // the app not running: the start hands 1602 on to MainActivity, which opens the review
        // (2 s after its start) to be read only
        UserHelper.getInstance().clearUser()
        // With the user cleared, the tap from the same main screen leads to the launch screen
        // first.
        val start = Host.next(tapPush(main, "1602", "r1"))
        assertTrue(start is LaunchActivity)
        val next = Host.next(start)
        assertTrue(next is MainActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val read = Host.next(next) as ExaminDetailActivity
        Host.idleUntil { Host.texts(read).containsAll(listOf("西湖文化旅游度假区", "资源查看", "滨江花园")) }
        assertEquals("审批通过", read.findViewById<TextView>(R.id.statusBt).text.toString())
        assertEquals("总部", read.findViewById<TextView>(R.id.applicantCompanyTv).text.toString())
        assertEquals(View.GONE, read.findViewById<View>(R.id.passTv).visibility)
    }
}
