/*
 * Robolectric tests of the warning module: creating a warning for a project, replying with a file
 * and closing it, and refusing a form without a project. The list and the form start their next
 * screens for result, and forResult builds that started activity itself. The test then relays the
 * chooser's result back to the form with receiveResult, as the system would. Saved warnings are
 * checked in the stub server's "warnings" list, and uploaded files in "ossObjects". The list's
 * tabs are fragments told apart by a "type" argument, and tab picks one of them.
 */
package com.brireno.modulecommand.warning

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulecommand.R
import com.brireno.modulecommand.signedInAgain
import com.brireno.modulecommand.tapText
import com.brireno.modulecommand.ui.warning.WarningDetailActivity
import com.brireno.modulecommand.ui.warning.WarningEditActivity
import com.brireno.modulecommand.ui.warning.WarningListActivity
import com.brireno.moduleprojecttracker.activity.TrackerMainActivity
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.app.AppLauncher
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import me.rosuh.filepicker.FilePickerActivity
import me.rosuh.filepicker.config.FilePickerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode gives real layout and drawing, which the detail screenshot relies on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WarningTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Touching Host.server() once before any test makes sure the stub server exists before
            // the first sign-in.
            Host.server()
        }
    }

    /**
     * Re-reads the server on each access instead of keeping one reference.
     */
    private val store get() = Host.server().store

    /** The activity [from] started for a result, started and shown, with the request it came from. */
    private fun forResult(from: Activity): Pair<Activity, ShadowActivity.IntentForResult> {
        var request: ShadowActivity.IntentForResult? = null
        // Waits until a for-result start has been recorded, since the tap may start the screen
        // asynchronously.
        Host.idleUntil { request = shadowOf(from).nextStartedActivityForResult; request != null }
        // Also takes the matching plain start off its queue, so it is not left for a later read of
        // started activities.
        shadowOf(from).nextStartedActivity
        // The screen class comes from the request's component name, and it is then created,
        // started and shown with the request's own intent.
        val cls = Class.forName(request!!.intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, request!!.intent).setup().get() to request!!
    }

    private fun pickPeople(form: Activity, button: Int, vararg people: CheckBean) {
        form.findViewById<View>(button).performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(AddressBookActivity2::class.java.name, pick.intent.component!!.className)
        // The vararg people become one JSON array under the "beans" extra.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("beans", Gson().toJson(people)))
    }

    /**
     * first throws if no tab has the type, and the !! needs the fragment's view to exist.
     */
    private fun tab(list: Activity, type: String): View = (list as FragmentActivity).supportFragmentManager.fragments
        .first { it.arguments?.getString("type") == type }.view!!

    private fun openList(userId: String): WarningListActivity {
        // signedInAgain clears earlier starts so Host.next returns this list.
        val main = signedInAgain(userId)
        AppLauncher.openRoute(main, "/COMMAND/WARNING")
        return Host.next(main) as WarningListActivity
    }

    @Test
    fun warningCreatedForAProjectShowsInListAndDetail() {
        val list = openList("u1001")
        list.findViewById<View>(R.id.iv_add).performClick()
        val (form, formRequest) = forResult(list)
        form.findViewById<EditText>(R.id.titleEt).setText("业主投诉车位漏水")
        form.findViewById<EditText>(R.id.descEt).setText("地下车库B区雨天漏水")

        // the project comes from the tracker's project list in choose mode
        form.findViewById<View>(R.id.projectTv).performClick()
        val (chooser, pick) = forResult(form)
        // The project chooser is the tracker's main screen, opened in choose mode.
        assertTrue(chooser is TrackerMainActivity)
        Host.idleUntil { Host.texts(chooser).contains("滨江花园一期") }
        tapText(chooser.window.decorView, "滨江花园一期")
        // Tapping a stage finishes the chooser with its result.
        assertTrue(chooser.isFinishing)
        // The chooser's result code and intent are handed to the form as the answer to its
        // request.
        shadowOf(form).receiveResult(pick.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals("滨江花园", form.findViewById<TextView>(R.id.projectTv).text.toString())
        // Choosing the stage fills in both the project and its city.
        assertEquals("杭州公司", form.findViewById<TextView>(R.id.cityTv).text.toString())

        // the level from its dialog, the source from the project's companies, then the persons
        form.findViewById<View>(R.id.levelTv).performClick()
        Host.idleUntil { true }
        tapText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "危机")
        form.findViewById<View>(R.id.resourceTv).performClick()
        Host.idleUntil { true }
        // The source popup offers the project's companies; "400" is one of them.
        tapText(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView, "400")
        pickPeople(form, R.id.tv_add_executor, CheckBean("u1002", true, "李娜", ""))
        pickPeople(form, R.id.tv_add_participate, CheckBean("u1003", true, "王芳", ""))
        form.findViewById<View>(R.id.btn_commit).performClick()
        Host.idleUntil { form.isFinishing }
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast())
        val stored = store.find("warnings", "name", "业主投诉车位漏水")
        // The stored warning keeps the chosen stage's code, and the chosen level is stored as 2.
        assertEquals("P001-01", stored.get("stageCode").asString)
        assertEquals(2, stored.get("level").asInt)

        // back on the list, "I created" reloads and opens the detail
        shadowOf(list).receiveResult(formRequest.intent, shadowOf(form).resultCode, null)
        // Tab "0" is the list of warnings the user created.
        Host.idleUntil { Host.texts(tab(list, "0")).contains("业主投诉车位漏水") }
        tapText(tab(list, "0"), "业主投诉车位漏水")
        val detail = Host.next(list) as WarningDetailActivity
        Host.idleUntil { Host.texts(detail).contains("创建人：张伟") }
        val texts = Host.texts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("业主投诉车位漏水", "滨江花园", "滨江花园一期", "400", "李娜", "王芳")))
        Host.screenshot(detail, "warning-detail")
    }

    @Test
    fun replyWithImageShowsInDetailAndClosingMarksItHandled() {
        val id = "w" + store.newId()
        // The seeded warning is open (status 1, not closed), so the creator sees the reply and
        // close tools.
        synchronized(store) {
            store.list("warnings").add(JsonParser.parseString("""{"taskId":"$id","name":"电梯故障投诉","content":"2栋电梯多次停运",
                "creatorId":"u1001","level":1,"status":1,"ifClose":false,"source":"400","cityCode":"C001","cityName":"杭州公司",
                "projectCode":"P001","projectName":"滨江花园","stageCode":"P001-01","stageName":"滨江花园一期",
                "createDate":"2030-01-01 09:00:00","closeDate":null,"responsibility":["u1002"],"participate":[],"files":[],"progress":[]}"""))
        }
        val main = signedInAgain("u1001")
        // The route with an id opens the detail of that warning directly.
        AppLauncher.openRoute(main, "/COMMAND/WARNING", """{"id":"$id"}""")
        val detail = Host.next(main) as WarningDetailActivity
        Host.idleUntil { Host.texts(detail).contains("电梯故障投诉") }

        // a reply with a picture picked from the files
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        detail.findViewById<View>(R.id.feedbackTv).performClick()
        val dialog = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // close_btn in the reply popup starts the file picker for result.
        dialog.findViewById<View>(R.id.close_btn).performClick()
        Host.idleUntil { true }
        val files = shadowOf(detail).nextStartedActivityForResult
        assertEquals(FilePickerActivity::class.java.name, files.intent.component!!.className)
        val png = File(detail.cacheDir, "lift.png")
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The picked path is stored in the picker library, so the result carries no data of its
        // own.
        FilePickerManager.saveData(listOf(png.path))
        shadowOf(detail).receiveResult(files.intent, Activity.RESULT_OK, null)
        dialog.findViewById<EditText>(R.id.feedback_et).setText("已联系维保单位检修")
        dialog.findViewById<View>(R.id.submit_tv).performClick()
        Host.idleUntil { Host.texts(detail).any { it.contains("已联系维保单位检修") } }
        // The reply is the last progress entry of the stored warning.
        val reply = store.find("warnings", "taskId", id).getAsJsonArray("progress").last().asJsonObject
        val url = reply.getAsJsonArray("file")[0].asJsonObject.get("url").asString
        // The reply's file URL must end with the key of an uploaded object.
        assertTrue(url, Host.server().store.list("ossObjects").any { url.endsWith(it.asJsonObject.get("key").asString) })
        // The detail shows the attached file's name after a full-width colon.
        assertTrue(Host.texts(detail).toString(), Host.texts(detail).any { it.endsWith("：lift.png") })

        // the creator closes it: the tools go and the list shows it under the handled header
        detail.findViewById<View>(R.id.closeTv).performClick()
        // Closing asks for confirmation before it is saved.
        ShadowDialog.getLatestDialog().findViewById<View>(com.brireno.modulebase.R.id.confirm_tv).performClick()
        Host.idleUntil { detail.findViewById<View>(R.id.toolLt).visibility == View.GONE }
        // Closing moves the stored status from 1 to 2.
        assertEquals(2, store.find("warnings", "taskId", id).get("status").asInt)

        val list = openList("u1001")
        Host.idleUntil { Host.texts(tab(list, "0")).contains("电梯故障投诉") }
        val rv = tab(list, "0").findViewById<RecyclerView>(R.id.recycleView)
        val rows = (0 until rv.childCount).map { rv.getChildAt(it) }
        val row = rows.indexOfFirst { Host.texts(it).contains("电梯故障投诉") }
        // The handled header sits on the first handled row, so its index must equal the closed
        // warning's row.
        val header = rows.indexOfFirst { it.findViewById<View>(R.id.headerLt).visibility == View.VISIBLE }
        assertEquals(row, header)
    }

    @Test
    fun creatingWithNoProjectIsRefused() {
        val before = store.list("warnings").size()
        val list = openList("u1001")
        list.findViewById<View>(R.id.iv_add).performClick()
        val (form, _) = forResult(list)
        // Choosing a source before a project is refused, since the sources come from the project.
        form.findViewById<View>(R.id.resourceTv).performClick()
        assertEquals("请先选择项目", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.titleEt).setText("无项目的预警")
        form.findViewById<EditText>(R.id.descEt).setText("内容")
        pickPeople(form, R.id.tv_add_executor, CheckBean("u1002", true, "李娜", ""))
        form.findViewById<View>(R.id.btn_commit).performClick()
        // Even with a title, text and executor, committing without a project is refused.
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast())
        Host.idleUntil { true }
        // The count taken before opening the form proves nothing was stored.
        assertEquals(before, store.list("warnings").size())
    }
}
