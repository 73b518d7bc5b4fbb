/*
 * Drives the app against the test server and checks three areas: feedback submission with its list
 * and detail, the version check ending in the APK install intent, and the screens that tapped push
 * notifications open. Host.server() is called once before any test, and each test signs a user in
 * through Host.signedIn. Tests move from screen to screen with Host.next and read results both
 * from the views and from the server store. The store is shared by all tests, so the one test that
 * edits the app version puts it back in a finally block. Every tap goes through click, which moves
 * the clock on, taps, then idles.
 */
package com.brireno.oneapp.ui.feedback

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulecommand.ui.task.TaskDetailActivity
import com.brireno.modulecommand.ui.warning.WarningDetailActivity
import com.brireno.moduleuser.ui.activity.message.MessageListActivity
import com.brireno.moduleuser.ui.activity.schedule.ScheduleDetailActivity
import com.brireno.moduleweb.ui.X5WebActivity
import com.brireno.oneapp.R
import com.brireno.oneapp.dialog.FeedbackConfirmDialog
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.LaunchActivity
import com.brireno.oneapp.ui.LoginActivity
import com.brireno.oneapp.ui.MainActivity
import com.brireno.oneapp.ui.NotifyMessageActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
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
import java.io.File
import java.time.Duration

/** Feedback (form, list, detail), upgrade and APK download, push handling. */
@RunWith(RobolectricTestRunner::class)
class FeedbackUpgradePushTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    /**
     * A getter rather than a stored field, so each use reads Host.server().store afresh;
     * assertions see what the app's requests wrote there.
     */
    private val store get() = Host.server().store

    /** A tap; the clock moves on first, past the screens' double-tap guard. */
    private fun click(view: View) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        view.performClick()
        // Idling with an always-true condition lets the work posted by the click run before the
        // test looks at the screen.
        Host.idleUntil { true }
    }

    /**
     * Every word must be found, but each may be part of a longer text and each may sit in a
     * different view.
     */
    private fun shows(a: Activity, vararg words: String) =
        Host.idleUntil { Host.texts(a).let { t -> words.all { w -> t.any { w in it } } } }

    /** MainActivity → 我的 → 意见反馈 (the form). */
    private fun feedbackForm(main: Activity): Activity {
        click(Host.tab(main, "我的"))
        click(main.findViewById(R.id.feedbackTv))
        // also keeps the started activity as the return value while asserting its type, so callers
        // receive the form itself.
        return Host.next(main).also { assertTrue(it is FeedbackActivity) }
    }

    /**
     * Runs the whole round trip: a system is chosen, text is typed, one album picture and one
     * camera picture are attached, the submission is checked in the store, then the list, the
     * detail and a reply are checked.
     */
    @Test
    fun feedbackWithTextAndPhotoIsSavedAndShownInTheListAndItsDetail() {
        val form = feedbackForm(Host.signedIn("u1002"))
        // the system picker lists the server's systems; confirm takes the first one
        click(form.findViewById(R.id.systemLayout))
        // The picker's confirm view is searched for in the form's own window and is waited for
        // until it exists.
        Host.idleUntil { form.window.decorView.findViewById<View>(R.id.confirmTv) != null }
        click(form.window.decorView.findViewById(R.id.confirmTv))
        assertEquals("移动办公-登录", form.findViewById<TextView>(R.id.systemTv).text.toString())
        form.findViewById<EditText>(R.id.contentEv).setText("打卡页面加载很慢")
        // a photo from the album
        val pictures = form.findViewById<RecyclerView>(R.id.pictureRv)
        // With no picture attached, position 0 holds the add cell; tapping its photo view opens a
        // popup offering camera or album.
        click(pictures.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.photoIv))
        // The popup is not among the activity's views, so it is reached through the application
        // shadow's latest popup window.
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.photoAlbumTv))
        // No real picker runs: the started GET_CONTENT request is answered by the test itself with
        // receiveResult.
        val album = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        val photo = File(form.cacheDir, "slow.jpg")
        // A 40×30 JPEG in the cache dir gives the form a real, decodable file behind the returned
        // file Uri.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals("1/9", form.findViewById<TextView>(R.id.pictureNumTv).text.toString())
        // and one from the camera
        Host.idleUntil { pictures.findViewHolderForAdapterPosition(1) != null }
        click(pictures.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.photoIv))
        click(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.cameraTv))
        val camera = shadowOf(form).nextStartedActivityForResult
        // Only the last path segment of EXTRA_OUTPUT is used; the image is written under Pictures
        // in the external files dir, or in filesDir when that dir is null.
        val shot = File(File(form.getExternalFilesDir(null) ?: form.filesDir, "Pictures"),
            camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        shot.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // An empty reply Intent is enough, because for a camera capture the picture already sits
        // at the EXTRA_OUTPUT location.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        assertEquals("2/9", form.findViewById<TextView>(R.id.pictureNumTv).text.toString())

        click(form.findViewById(R.id.submitBtn))
        // The confirm dialog appearing marks the submission as finished, so the store can be read
        // straight after.
        Host.idleUntil { ShadowDialog.getLatestDialog() is FeedbackConfirmDialog }
        val saved = store.find("feedbacks", "content", "打卡页面加载很慢")
        assertEquals("u1002", saved.get("userId").asString)
        assertEquals("s1-1", saved.get("sysId").asString)
        val uri = saved.getAsJsonArray("fileList")[0].asJsonObject.get("fileUri").asString
        // The stored fileUri is the http address on the files host that the upload returned, not
        // the local path.
        assertTrue(uri, uri.startsWith("http://oneapp-files.localhost:"))

        // the list (the form's title-bar link), then the detail
        click(form.findViewById(R.id.title_bar_subtitle_tv))
        val list = Host.next(form)
        assertTrue(list is FeedbackListActivity)
        shows(list, "打卡页面加载很慢", "处理中")
        // the two uploads' results end in one submission, stored once
        assertEquals(1, store.list("feedbacks").count { it.asJsonObject.get("content").asString == "打卡页面加载很慢" })
        val rows = list.window.decorView.findViewById<RecyclerView>(R.id.feedbackRv)
        Host.idleUntil { rows.findViewHolderForAdapterPosition(0) != null }
        click(rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.contentRl))
        val detail = Host.next(list)
        assertTrue(detail is FeedbackDetailActivity)
        // its photos load from the addresses the upload gave; it opens at its end, the text is above
        val detailRows = detail.findViewById<RecyclerView>(R.id.detailRv)
        // Positions 1 and 2 are the two pictures after the text row at 0; both must turn visible,
        // which means both images loaded.
        Host.idleUntil { (1..2).all { detailRows.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.pictureIv)?.visibility == View.VISIBLE } }
        // Without scrolling back, the text row is off screen and the shows check below would not
        // find it.
        detailRows.scrollToPosition(0)
        shows(detail, "打卡页面加载很慢")
        // one's own feedback has the reply bar: a reply sent from it is stored and shown
        detail.findViewById<EditText>(R.id.replyEv).setText("更新后已正常")
        // isShown is true only if the button and all its ancestors are visible, so the reply bar
        // really is on screen.
        assertTrue(detail.findViewById<View>(R.id.sendTv).isShown)
        click(detail.findViewById(R.id.sendTv))
        // saved is the object the store holds, so the new reply shows up in its actions array
        // without a fresh lookup.
        Host.idleUntil { saved.getAsJsonArray("actions").size() == 1 }
        shows(detail, "更新后已正常")
    }

    /**
     * The content check comes first: with neither text nor system, the content tip is shown; with
     * text but no system, the system tip is shown; in both cases the feedback count stays the
     * same.
     */
    @Test
    fun anEmptyFormShowsTheTipAndSendsNothing() {
        val form = feedbackForm(Host.signedIn("u1002"))
        val before = store.list("feedbacks").size()
        click(form.findViewById(R.id.submitBtn))
        assertEquals("请输入有效的反馈内容", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.contentEv).setText("没有选择系统")
        click(form.findViewById(R.id.submitBtn))
        assertEquals("请选择反馈系统", ShadowToast.getTextOfLatestToast())
        assertEquals(before, store.list("feedbacks").size())
    }

    @Test
    fun aNewerVersionShowsTheUpdateDialogAndTheDownloadEndsInTheInstallIntent() {
        val version = store.`object`("systemSetting").getAsJsonObject("appVersion")
        // The version object is edited in place, so only a deep copy keeps the old values for the
        // restore in finally.
        val old = version.deepCopy()
        try {
            version.addProperty("status", 2)
            version.addProperty("newVersion", "2.0.0")
            version.addProperty("newBuild", "99")
            version.addProperty("instructions", "修复考勤定位问题")
            // The download address is built on the test server's own base URL, so the APK is
            // fetched from it.
            version.addProperty("url", Host.server().baseUrl() + "app/apk/OneApp-2.0.0.apk")
            // the phone has a package installer
            val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
            val installer = ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart")
            // An activity with an ACTION_VIEW filter for the APK mime type lets the package
            // manager resolve the install intent that ends the download.
            pm.addActivityIfNotPresent(installer)
            pm.addIntentFilterForActivity(installer, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataType("application/vnd.android.package-archive")
            })
            // 我的 → 设置 → 检查更新
            val main = Host.signedIn("u1001")
            click(Host.tab(main, "我的"))
            click(main.findViewById(R.id.setting_tv))
            val setting = Host.next(main)
            click(setting.findViewById(R.id.checkAppBtn))
            // The update dialog is found by its instructions text, and tapping its confirm starts
            // the download.
            click(dialogShowing(setting, "修复考勤定位问题").findViewById(R.id.confirmTv))
            // not on Wi-Fi: the data warning first
            click(dialogShowing(main, "继续下载将产生手机流量").findViewById(R.id.confirmTv))
            var install: Intent? = null
            // A longer limit of 40_000 is used for the download; each pass takes the settings
            // screen's next started activity until one is a VIEW intent.
            Host.idleUntil(40_000) {
                install = shadowOf(setting).nextStartedActivity
                install?.action == Intent.ACTION_VIEW
            }
            // The APK is shared through the app's FileProvider authority and typed as an Android
            // package archive.
            assertEquals("com.brireno.oneapp.fileprovider", install!!.data!!.authority)
            assertEquals("application/vnd.android.package-archive", install!!.type)
        } finally {
            // Runs even when an assertion fails, so later tests see the original version object.
            store.`object`("systemSetting").add("appVersion", old)
        }
    }

    /** The dialog on screen that shows [text]. */
    private fun dialogShowing(main: Activity, text: String): Dialog {
        var found: Dialog? = null
        Host.idleUntil {
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && Host.texts(it.window!!.decorView).any { t -> text in t } }
            found != null
        }
        return found!!
    }

    /**
     * Signs u1001 in, delivers [extra] as an opened-notification broadcast and expects
     * NotifyMessageActivity first; the activity returned is the one that screen started in turn.
     */
    private fun push(extra: JsonObject): Activity {
        val main = Host.signedIn("u1001")
        JPushInterface.deliver(main, JPushInterface.ACTION_NOTIFICATION_OPENED, extra.toString())
        val notify = Host.next(main)
        assertTrue(notify is NotifyMessageActivity)
        return Host.next(notify)
    }

    /**
     * Null arguments are left out of the JSON entirely rather than written as JSON null, so a
     * message carries msgType plus only the fields its case reads.
     */
    private fun message(type: String, extension: String? = null, id: String? = null, link: String? = null) = JsonObject().apply {
        addProperty("msgType", type)
        extension?.let { addProperty("extension", it) }
        id?.let { addProperty("id", it) }
        link?.let { addProperty("link", it) }
    }

    /**
     * The mapping checked: 1001 opens the feedback detail by feedBackId, 1501 the task detail,
     * 1701 the warning detail (taskId as well), 1000 the message list, 1301 the schedule detail by
     * id, 0001 a web page from link, and 0002 the login screen.
     */
    @Test
    fun aTappedPushOfEachTypeOpensItsScreen() {
        // extension is a JSON string nested as a value inside the message JSON.
        val feedback = push(message("1001", """{"feedBackId":"f501"}"""))
        assertTrue(feedback is FeedbackDetailActivity)
        // The content and reply of f501 come from the server store, showing the detail loaded by
        // the pushed id.
        shows(feedback, "考勤打卡定位偏差较大", "已优化定位，请更新后再试")
        assertTrue(push(message("1501", """{"taskId":"t1"}""")) is TaskDetailActivity)
        assertTrue(push(message("1701", """{"taskId":"w1"}""")) is WarningDetailActivity)
        assertTrue(push(message("1000")) is MessageListActivity)
        assertTrue(push(message("1301", id = "s1")) is ScheduleDetailActivity)
        val link = Host.server().baseUrl() + "web/notice"
        assertTrue(push(message("0001", link = link)) is X5WebActivity)
        assertTrue(push(message("0002")) is LoginActivity)

        // the app not running: the start hands the link on to MainActivity, which opens it 2 s
        // after its start
        val main = Host.signedIn("u1001")
        // With the user cleared, the opened notification goes through the start screen instead of
        // straight to the page.
        UserHelper.getInstance().clearUser()
        JPushInterface.deliver(main, JPushInterface.ACTION_NOTIFICATION_OPENED, message("0001", link = link).toString())
        // Host.next twice: first the notification screen, then the start screen that it opened.
        val start = Host.next(Host.next(main))
        assertTrue(start is LaunchActivity)
        val next = Host.next(start)
        assertTrue(next is MainActivity)
        // idleFor moves the main looper's clock, so the delayed open runs without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val web = Host.next(next)
        assertTrue(web is X5WebActivity)
        // The link reaches the web screen unchanged as its url extra.
        assertEquals(link, web.intent.getStringExtra("url"))
    }
}
