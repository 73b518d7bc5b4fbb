/*
 * Robolectric tests of the task centre: assigning a task, feedback and finishing, a copied user's
 * view and tasks raised from an alert. Each test signs in again, opens the task route or builds a
 * detail screen directly, and drives it by clicks and picker results. Tasks reach the stub
 * server's "tasks" list either through the dispatch screen or through newTask, which writes one
 * straight into the store. The list screen keeps its tabs alive as fragments told apart by an
 * "action" argument, and tab and rows pick them that way. Screens built directly are started
 * inside synchronized(store), for the reason given at nextLaidOut.
 */
package com.brireno.modulecommand.task

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulecommand.R
import com.brireno.modulecommand.later
import com.brireno.modulecommand.nextLaidOut
import com.brireno.modulecommand.signedInAgain
import com.brireno.modulecommand.tapText
import com.brireno.modulecommand.ui.alert.AlertDetailActivity
import com.brireno.modulecommand.ui.task.TaskDetailActivity
import com.brireno.modulecommand.ui.task.TaskDispatchActivity
import com.brireno.modulecommand.ui.task.TaskListActivity
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.app.AppLauncher
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TaskCentreTest {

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

    /** The visible texts of the list tab of [action] (all three tabs are alive at once). */
    private fun tab(list: Activity, action: String): List<String> {
        // first throws if no tab carries that action, and the view must already be created for the
        // !! to hold.
        val fragment = (list as FragmentActivity).supportFragmentManager.fragments
            .first { it.arguments?.getString("action") == action }
        return Host.texts(fragment.view!!)
    }

    private fun openTaskCentre(userId: String): TaskListActivity {
        // signedInAgain drops starts left by earlier tests, so Host.next below returns the task
        // list and not a stale screen.
        val main = signedInAgain(userId)
        AppLauncher.openRoute(main, "/COMMAND/TASK")
        return Host.next(main) as TaskListActivity
    }

    /**
     * The most recently shown popup window in the application, used for the photo and feedback
     * popups.
     */
    private fun latestPopup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /**
     * Defaults to the latest dialog; its confirm button comes from the base module's layout.
     */
    private fun confirm(dialog: Dialog = ShadowDialog.getLatestDialog()) {
        dialog.findViewById<View>(com.brireno.modulebase.R.id.confirm_tv).performClick()
    }

    @Test
    fun assignedTaskWithImageShowsInBothUsersLists() {
        val list = openTaskCentre("u1001")
        // mPublish opens the dispatch form.
        list.findViewById<View>(R.id.mPublish).performClick()
        val dispatch = Host.next(list) as TaskDispatchActivity
        dispatch.findViewById<EditText>(R.id.taskTitleEt).setText("核对回款计划")
        dispatch.findViewById<EditText>(R.id.taskDescEt).setText("请核对滨江花园六月回款计划")

        pickExecutor(dispatch, CheckBean("u1002", true, "李娜", ""))

        // an image from the album: the add tile, the popup's album entry, the album's answer
        val photos = dispatch.findViewById<RecyclerView>(R.id.recyclerView)
        // The first tile in the photo grid is the add tile.
        photos.getChildAt(0).findViewById<View>(com.brireno.modulebase.R.id.photoIv).performClick()
        latestPopup().contentView.findViewById<View>(R.id.tv_photo).performClick()
        // The popup's album entry starts an activity for result, and the started intent must be a
        // get-content request.
        val album = shadowOf(dispatch).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        val png = File(dispatch.cacheDir, "site.png")
        // A real 40×30 PNG is written to the cache so the album answer points at a readable file.
        png.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(dispatch).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))

        dispatch.findViewById<View>(R.id.tv_commit).performClick()
        // Committing posts the task; the wait ends once the store holds a task with this
        // description.
        Host.idleUntil { store.find("tasks", "description", "请核对滨江花园六月回款计划") != null }
        val task = store.find("tasks", "description", "请核对滨江花园六月回款计划")
        assertEquals("u1002", task.getAsJsonArray("executorIds")[0].asString)
        val image = task.getAsJsonArray("flows")[0].asJsonObject.get("images").asString
        // The stored image name contains "taskDispatch.png" rather than the picked file's name,
        // and exactly one uploaded object has that key ending.
        assertTrue(image, image.contains("taskDispatch.png"))
        assertEquals(1, store.list("ossObjects").count { it.asJsonObject.get("key").asString.endsWith("taskDispatch.png") })

        // the success dialog opens "I assigned"
        val done = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(com.brireno.modulebase.R.id.confirm_tv) != null } }
        Host.idleUntil { done() != null }
        confirm(done()!!)
        val mine = Host.next(dispatch) as TaskListActivity
        Host.idleUntil { tab(mine, "CREATE").contains("核对回款计划") }
        assertTrue(tab(mine, "CREATE").contains("执行人：李娜"))

        // and the executor finds it assigned to her
        val hers = openTaskCentre("u1002")
        Host.idleUntil { tab(hers, "EXECUTOR").contains("核对回款计划") }
        // The executor's row shows the assigner with the assigner's department.
        assertTrue(tab(hers, "EXECUTOR").contains("指派人：张伟（经营管理部）"))
    }

    @Test
    fun feedbackShowsInTheFlowAndFinishingMovesTheTask() {
        // The task is written straight into the store, so this test starts at the executor's view.
        val taskId = newTask("u1001", "u1002", "整理项目周报")

        // the executor reports back from the detail
        val hers = openTaskCentre("u1002")
        Host.idleUntil { tab(hers, "EXECUTOR").contains("整理项目周报") }
        clickRow(hers, "EXECUTOR", "整理项目周报")
        // nextLaidOut holds the server until the detail has drawn once.
        val detail = nextLaidOut(hers) as TaskDetailActivity
        Host.idleUntil { Host.texts(detail).contains("任务反馈") }
        detail.findViewById<View>(R.id.feedbackTv).performClick()
        // Feedback is typed and submitted in a popup; it then appears in the detail's flow,
        // prefixed with the feedback label.
        latestPopup().contentView.findViewById<EditText>(R.id.feedbackEt).setText("周报已完成初稿")
        latestPopup().contentView.findViewById<View>(R.id.submitTv).performClick()
        Host.idleUntil { Host.texts(detail).contains("反馈任务：周报已完成初稿") }

        // the assigner ends it: it moves below the finished header, the toolbar goes
        val list = openTaskCentre("u1001")
        Host.idleUntil { tab(list, "CREATE").contains("整理项目周报") }
        clickRow(list, "CREATE", "整理项目周报")
        val mine = nextLaidOut(list) as TaskDetailActivity
        Host.idleUntil { Host.texts(mine).contains("结束任务") }
        // For the assigner, dispatchTv is the end-task action, and a confirmation dialog follows.
        mine.findViewById<View>(R.id.dispatchTv).performClick()
        confirm()
        Host.idleUntil { Host.texts(mine).contains("结束了该任务") }
        assertEquals(View.GONE, mine.findViewById<View>(R.id.toolLt).visibility)
        // Ending a task sets its stored status to true and hides the toolbar.
        assertTrue(store.find("tasks", "id", taskId).get("status").asBoolean)

        val after = openTaskCentre("u1001")
        Host.idleUntil { tab(after, "CREATE").contains("整理项目周报") }
        val rows = rows(after, "CREATE")
        // The finished header shows only on the first finished row, so its index must equal the
        // task's row; row > 0 also rules out both lookups failing with -1 and shows open tasks
        // come first.
        val finished = rows.indexOfFirst { it.findViewById<View>(R.id.header_layout).visibility == View.VISIBLE }
        val row = rows.indexOfFirst { Host.texts(it).contains("整理项目周报") }
        assertEquals("the finished header is on it, after the open tasks", row, finished)
        assertTrue(row > 0)
    }

    @Test
    fun ccUserOnlyCommentsAndOpensTheAlert() {
        // Seeded with a copied user and alert "a201", so the detail shows the alert section.
        val taskId = newTask("u1001", "u1002", "复盘去化率", cc = "u1003", alert = "a201")
        val intent = Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity::class.java).putExtra("id", taskId)
        signedInAgain("u1003")
        // The detail is built directly with the task id extra, under the store lock so its first
        // frame comes before any answer.
        val detail = synchronized(store) { Robolectric.buildActivity(TaskDetailActivity::class.java, intent).setup().get() }
        Host.idleUntil { Host.texts(detail).contains("任务评论") && Host.texts(detail).contains("滨江花园去化率低于目标值") }
        // A copied user gets no dispatch action, only comments.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.dispatchTv).visibility)
        // the alert: its figures as percentages and its dispatched tasks
        detail.findViewById<View>(R.id.alertLt).performClick()
        val alert = Host.next(detail) as AlertDetailActivity
        // The wait needs both the alert's task entry and one of its figures before reading the
        // texts.
        Host.idleUntil { Host.texts(alert).contains("指派任务@李娜") && Host.texts(alert).contains("38.0") }
        val texts = Host.texts(alert)
        assertTrue(texts.toString(), texts.containsAll(listOf("60.0%", "2次", "推送预警消息@张伟，抄送@李娜")))
    }

    @Test
    fun taskAssignedFromAnAlertIsListedThereAndOpensFromItsRow() {
        signedInAgain("u1001")
        val intent = Intent(RuntimeEnvironment.getApplication(), AlertDetailActivity::class.java).putExtra("id", "a201")
        // Built directly with the alert id, under the store lock so it lays out before the server
        // answers.
        val alert = synchronized(store) { Robolectric.buildActivity(AlertDetailActivity::class.java, intent).setup().get() }
        // The dispatch action shows only after the alert loads.
        Host.idleUntil { alert.findViewById<View>(R.id.dispatch_tv).visibility == View.VISIBLE }
        alert.findViewById<View>(R.id.dispatch_tv).performClick()
        val dispatch = Host.next(alert) as TaskDispatchActivity
        dispatch.findViewById<EditText>(R.id.taskDescEt).setText("核查去化率下滑原因")
        pickExecutor(dispatch, CheckBean("u1003", true, "王芳", ""))
        dispatch.findViewById<View>(R.id.tv_commit).performClick()
        Host.idleUntil { store.find("tasks", "description", "核查去化率下滑原因") != null }
        val task = store.find("tasks", "description", "核查去化率下滑原因")
        // A task raised from an alert keeps that alert's id in indexWarningMsgId.
        assertEquals("a201", task.get("indexWarningMsgId").asString)

        // the alert lists it under its tasks, and its row opens that task
        val again = synchronized(store) { Robolectric.buildActivity(AlertDetailActivity::class.java, intent).setup().get() }
        Host.idleUntil { Host.texts(again).contains("指派任务@王芳") }
        tapText(again.window.decorView, "指派任务@王芳")
        // The intent started by tapping the row must name the task detail class and carry the new
        // task's id.
        val opened = Host.asked(again)
        assertEquals(TaskDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(task.get("id").asString, opened.getStringExtra("id"))
    }

    @Test
    fun assigningWithNoPersonIsRefused() {
        val before = store.list("tasks").size()
        val list = openTaskCentre("u1001")
        list.findViewById<View>(R.id.mPublish).performClick()
        val dispatch = Host.next(list) as TaskDispatchActivity
        dispatch.findViewById<EditText>(R.id.taskDescEt).setText("没有执行人的任务")
        dispatch.findViewById<View>(R.id.tv_commit).performClick()
        // With no executor the form refuses with a toast before any request.
        assertEquals("请选择执行人", ShadowToast.getTextOfLatestToast())
        // The commit button is debounced, so the clock is advanced before the second tap.
        later()
        // A description of only spaces is refused too.
        dispatch.findViewById<EditText>(R.id.taskDescEt).setText("   ")
        dispatch.findViewById<View>(R.id.tv_commit).performClick()
        assertEquals("请输入有效的任务描述", ShadowToast.getTextOfLatestToast())
        Host.idleUntil { true }
        // No task was stored and no dialog was shown for either attempt.
        assertEquals(before, store.list("tasks").size())
        assertNull(ShadowDialog.getLatestDialog())
    }

    /** The executor, as the people picker hands it back. */
    private fun pickExecutor(dispatch: Activity, person: CheckBean) {
        dispatch.findViewById<View>(R.id.tv_choose_object).performClick()
        // The executor button starts the address book for result; the test answers it itself.
        val pick = shadowOf(dispatch).nextStartedActivityForResult
        assertEquals(AddressBookActivity2::class.java.name, pick.intent.component!!.className)
        // The answer is a JSON array of CheckBean under the extra "beans", the same form the
        // picker returns.
        shadowOf(dispatch).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("beans", Gson().toJson(listOf(person))))
    }

    private fun rows(list: Activity, action: String): List<View> {
        val fragment = (list as FragmentActivity).supportFragmentManager.fragments
            .first { it.arguments?.getString("action") == action }
        // Only attached rows are returned, so a row not laid out is missing from the list.
        val rv = fragment.view!!.findViewById<RecyclerView>(com.brireno.modulecommand.ViewIds.recycleView)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun clickRow(list: Activity, action: String, title: String) {
        // first throws if no row of that tab shows the title.
        rows(list, action).first { Host.texts(it).contains(title) }.performClick()
    }

    /** A task in the server's data, as an assigner's POST leaves it. */
    private fun newTask(creator: String, executor: String, title: String, cc: String? = null, alert: String? = null): String {
        // Ids are "t" followed by the store's next id, so tests never collide.
        val id = "t" + store.newId()
        // With cc "u1003" the array reads ["u1003"], and with none it is []; with no alert,
        // indexWarningMsgId is the JSON null. The task starts open with a single CREATE flow
        // naming the executor.
        val json = """{"id":"$id","title":"$title","description":"$title","emerg":"0","type":"1","creatorId":"$creator",
            "createDate":"2030-01-01 09:00:00","status":false,"finishTime":null,"executorIds":["$executor"],
            "ccIds":[${cc?.let { "\"$it\"" } ?: ""}],"transferredBy":[],"viewedBy":["$creator"],
            "indexWarningMsgId":${alert?.let { "\"$it\"" } ?: "null"},"flows":[{"taskLogId":"l$id","creatorId":"$creator",
            "time":"2030-01-01 09:00:00","type":"CREATE","content":"","images":"","executorIds":["$executor"]}]}"""
        // Added under the store lock, the same lock the server-side helpers hold.
        synchronized(store) { store.list("tasks").add(JsonParser.parseString(json)) }
        return id
    }
}
