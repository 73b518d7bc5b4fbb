/*
 * Robolectric tests for the web screen's JavaScript bridge: each test opens a page through
 * WebProvider, plays the page's side with Page, and checks the native answers, the screens started
 * and what reached the in-process server. Page calls the bridge's JavascriptInterface directly and
 * reads answers from the last JavaScript the native side evaluated. Handlers that answer on the
 * spot are read with call, those working in the background with await. Handlers that start a
 * screen are checked through started or nextStartedActivityForResult, with results handed back by
 * hand.
 */
package com.brireno.moduleweb

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulecommand.later
import com.brireno.modulecommand.ui.cockpit.ProjectCockpitFragment
import com.brireno.modulecommand.ui.task.TaskDetailActivity
import com.brireno.modulecommand.ui.task.TaskDispatchActivity
import com.brireno.modulecommand.ui.task.TaskListActivity
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.ui.activity.ChooseAddressActivity
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleweb.jsbridge.BridgeWebView
import com.brireno.moduleweb.ui.X5WebActivity
import com.brireno.moduleweb.ui.X5WebFragment
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.app.LightAppActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
class WebBridgeTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    /**
     * The page's side of an open web screen (Robolectric's WebView runs no script): it sends its
     * calls through the bridge's JavascriptInterface, as the injected script does, and reads the
     * native answers handed to `_handleMessageFromNative`.
     */
    private class Page(val activity: Activity) {
        /**
         * The first X5WebFragment in the activity, which serves both for the web screen and for a
         * main screen that hosts one.
         */
        val fragment = (activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<X5WebFragment>().first()
        /**
         * The BridgeWebView holds the WebView as its first child, and that child is what the
         * shadow methods read.
         */
        val web: WebView = (fragment.requireView().findViewById<BridgeWebView>(R.id.web_view)).getChildAt(0) as WebView
        /**
         * Callback id counter, so each message from this page gets a new id: cb_1, cb_2 and so on.
         */
        private var ids = 0

        init {
            shadowOf(web).webViewClient.onPageFinished(web, web.url) // the page loaded: the bridge is injected
        }

        /** Calls [handler] with [data]; returns the callback id whose answer [answer] reads. */
        fun send(handler: String, data: String? = null): String {
            val id = "cb_${++ids}"
            // Same shape as the injected script's messages; org.json's put with a null value
            // leaves the data key out.
            val message = JSONObject().put("handlerName", handler).put("callbackId", id).put("data", data)
            val bridge = shadowOf(web).getJavascriptInterface(BridgeWebView.BRIDGE_NAME)
            // The interface's send is looked up as a declared method and made accessible, then
            // given the message as one JSON string.
            bridge.javaClass.getDeclaredMethod("send", String::class.java).apply { isAccessible = true }.invoke(bridge, message.toString())
            // Runs the main looper until idle, so handlers that answer on the main thread have
            // done so before send returns.
            shadowOf(Looper.getMainLooper()).idle()
            return id
        }

        /**
         * Only for handlers that answer during send's idle; a background answer is still null at
         * this point.
         */
        fun call(handler: String, data: String? = null): String? = answer(send(handler, data))

        fun answer(id: String): String? {
            // Only the last evaluated script is examined, so an answer is no longer found here
            // once any later script has run.
            val js = shadowOf(web).lastEvaluatedJavascript ?: return null
            val prefix = "WebViewJavascriptBridge._handleMessageFromNative("
            if (!js.startsWith(prefix)) return null
            // The argument is a JavaScript string literal holding the message; JSONTokener reads
            // it as a String, which is then parsed as the message object.
            val message = JSONObject(JSONTokener(js.removePrefix(prefix).removeSuffix(");")).nextValue() as String)
            // An answer to another callback id gives null, the same as no answer.
            return if (message.optString("responseId") == id) message.optString("responseData") else null
        }

        /** Waits for the answer of a handler that works in the background. */
        fun await(id: String): String {
            // Polls until this id's answer appears.
            Host.idleUntil { answer(id) != null }
            return answer(id)!!
        }
    }

    /** The media store: each new picture is entry 7. */
    class Gallery : ContentProvider() {
        companion object {
            /**
             * Every insert returns this fixed content Uri, so the test can register an output
             * stream for it before the app writes.
             */
            val ENTRY: Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)
        }
        override fun onCreate() = true
        /**
         * Uri and values are ignored; query gives no cursor, and delete and update report no rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ENTRY
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    private fun openPage(main: Activity, title: String, url: String): Page {
        // jumpToWeb opens the web screen with the given title and url, and Page wraps the next
        // activity main started.
        ARouter.getInstance().navigation(WebProvider::class.java)!!.jumpToWeb(main, title, url)
        return Page(Host.next(main))
    }

    /** The next screen [from] started (the permission requests the app makes meanwhile are skipped). */
    private fun started(from: Activity): Intent? = generateSequence { shadowOf(from).nextStartedActivity }
        .firstOrNull { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }

    @Test
    fun serverPageGetsTheSignedInUsersTokenProfileAndRights() {
        val main = Host.signedIn("u1001")
        val url = Host.server().baseUrl() + "web/bridge"
        val page = openPage(main, "桥接演示", url)

        // The screen loads exactly the given url and shows the given title.
        assertEquals(url, shadowOf(page.web).lastLoadedUrl)
        assertTrue(Host.texts(page.activity).contains("桥接演示"))
        // the page the server hands out asks for these two as soon as the bridge is ready
        val html = URL(url).readText()
        assertTrue(html.contains("{\"handler\":\"getAccessToken\",\"onLoad\":true}"))
        assertTrue(html.contains("{\"handler\":\"getProfileInfo\",\"onLoad\":true}"))

        // The token the page gets is the one saved under _access_token, and the server maps it
        // back to u1001.
        val token = page.call("getAccessToken")
        assertEquals(SharePreHelper.getInstance().getTextData("_access_token"), token)
        assertEquals("u1001", Host.server().store.userOfToken(token))
        // Profile name and organization come from the server's record for the signed-in user.
        val profile = JSONObject(page.call("getProfileInfo")!!)
        assertEquals("张伟", profile.getString("name"))
        assertEquals("经营管理部", profile.getString("organizationName"))
        assertTrue(page.call("getAuthResources")!!.contains("APP-ZH"))

        // a link followed to another site reaches neither the handlers nor the JsBridge
        shadowOf(page.web).webViewClient.onPageFinished(page.web, "http://elsewhere.example/page")
        // Once a page on another site has finished, getAccessToken gets no answer.
        assertNull(page.call("getAccessToken"))
        val jsBridge = shadowOf(page.web).getJavascriptInterface("JsBridge")
        // JsBridge's finish is called by reflection on the interface object, and the screen must
        // stay open.
        jsBridge.javaClass.getMethod("finish").invoke(jsBridge)
        assertFalse(page.activity.isFinishing)
    }

    @Test
    fun pageOpensTheAppsScreens() {
        val main = Host.signedIn("u1001")
        val page = openPage(main, "", Host.server().baseUrl() + "web/bridge")

        // launchApp takes a JSON object whose path is a route; /COMMAND/TASK opens the task list.
        page.send("launchApp", "{\"path\":\"/COMMAND/TASK\"}")
        assertEquals(TaskListActivity::class.java.name, started(main)!!.component!!.className)
        // showTaskList opens the same list without data.
        page.send("showTaskList")
        assertEquals(TaskListActivity::class.java.name, started(main)!!.component!!.className)
        // showTask takes the bare task id as data and passes it on as the id extra.
        page.send("showTask", "t1")
        started(main)!!.let {
            assertEquals(TaskDetailActivity::class.java.name, it.component!!.className)
            assertEquals("t1", it.getStringExtra("id"))
        }
        // The resource code goes to LightAppActivity as its resourceCode extra.
        page.send("launchAppByResourceCode", "APP-SY-NEWS")
        started(main)!!.let {
            assertEquals(LightAppActivity::class.java.name, it.component!!.className)
            assertEquals("APP-SY-NEWS", it.getStringExtra("resourceCode"))
        }
        // choosePerson starts the address book for a result with count passed as maxPeople;
        // getIntExtra's default 0 would show a missing extra.
        page.send("choosePerson", "{\"count\":1}")
        shadowOf(page.activity).nextStartedActivityForResult!!.let {
            assertEquals(AddressBookActivity2::class.java.name, it.intent.component!!.className)
            assertEquals(1, it.intent.getIntExtra("maxPeople", 0))
        }

        val warnUrl = Host.server().baseUrl() + "web/warn"
        // showPage opens a second web screen loading the given url.
        page.send("showPage", warnUrl)
        val second = Page(Host.next(main))
        assertEquals(warnUrl, shadowOf(second.web).lastLoadedUrl)

        // toggleTitleBar with showTitleBar false hides the title bar, and finish closes the web
        // screen.
        page.send("toggleTitleBar", "{\"showTitleBar\":false}")
        assertEquals(View.GONE, page.activity.findViewById<View>(R.id.title_layout).visibility)
        page.send("finish")
        assertTrue(page.activity.isFinishing)
    }

    @Test
    fun handlersCalledWithoutTheirArgument() {
        val main = Host.signedIn("u1001")
        val page = openPage(main, "", Host.server().baseUrl() + "web/bridge")

        // saveFile answers "1" (failed); the openers open nothing and answer nothing
        assertEquals("1", page.call("saveFile"))
        for (handler in listOf("launchApp", "launchAppByResourceCode", "showPage", "showTask")) {
            // Each opener gets no answer and started finds no intent; the handler name is the
            // assertion message.
            assertNull(page.call(handler))
            assertNull(handler, started(main))
        }
        // Data that is not JSON leaves the title bar as it was.
        page.send("toggleTitleBar", "not json")
        assertEquals(View.VISIBLE, page.activity.findViewById<View>(R.id.title_layout).visibility)
    }

    @Test
    fun saveFileDownloadsTheServersFileIntoThePictures() {
        // Storage permissions are granted up front, as saveFile writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Host.signedIn("u1001")
        val page = openPage(main, "", Host.server().baseUrl() + "web/bridge")
        // the gallery entry the picture is written to
        val gallery = ByteArrayOutputStream()
        // Registers Gallery under the media store's authority, so the app's insert for the new
        // picture gets Gallery.ENTRY.
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val resolver = shadowOf(page.activity.contentResolver)
        // Whatever the app writes to that entry lands in gallery.
        resolver.registerOutputStream(Gallery.ENTRY, gallery)

        // saveFile answers in the background: "0" when the download worked, "1" for none.png,
        // where it fails.
        assertEquals("0", page.await(page.send("saveFile", Host.server().baseUrl() + "web/files/plan.png")))
        val pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // The file keeps its name from the url in the app's external pictures folder, and the
        // gallery entry is named the same.
        assertTrue(File(pictures, "plan.png").length() > 0)
        assertEquals("plan.png", resolver.insertStatements.last().contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals(0xFF.toByte(), gallery.toByteArray().first()) // a JPEG
        assertEquals("1", page.await(page.send("saveFile", Host.server().baseUrl() + "web/files/none.png")))
    }

    @Test
    fun chosenImageIsUploadedToOssAndItsAddressAnswered() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Host.signedIn("u1001")
        val page = openPage(main, "", Host.server().baseUrl() + "web/bridge")

        // chooseImage starts a pick for a result; its answer comes only after the result is handed
        // back.
        val id = page.send("chooseImage")
        val pick = shadowOf(page.activity).nextStartedActivityForResult!!
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The picked image is this file in the cache; its exact bytes are compared with the upload
        // later.
        val image = File(main.cacheDir, "picked.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -31, 1, 2, 3)) }
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))

        // The answer has code 0 and the uploaded file's address as body.
        val answer = JSONObject(page.await(id))
        assertEquals(0, answer.getInt("code"))
        // http://{bucket}.{region}/{key}, and the server holds the uploaded bytes under that key
        val key = Regex("http://oneapp-files\\.[^/]+/(.+)").matchEntire(answer.getString("body"))!!.groupValues[1]
        // The key is OneApp, then 8 digits, then 14 digits, then img.jpg; the key itself is the
        // assertion message.
        assertTrue(key, key.matches(Regex("OneApp/\\d{8}/\\d{14}/img.jpg")))
        // The in-process server serves the upload at baseUrl plus key.
        assertTrue(URL(Host.server().baseUrl() + key).readBytes().contentEquals(image.readBytes()))
    }

    @Test
    fun pageGetsThePhonesLocationAndThePlacePickedOnTheMap() {
        val app = RuntimeEnvironment.getApplication()
        // Location is switched on, both providers are enabled and the same location is sent
        // through each, all before sign-in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        manager.setLocationEnabled(true)
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            manager.setProviderEnabled(provider, true)
            manager.simulateLocation(Location(provider).apply {
                latitude = 30.2086; longitude = 120.2122; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        val main = Host.signedIn("u1001")
        val page = openPage(main, "", Host.server().baseUrl() + "web/bridge")

        // getLocationInfo answers in the background with the phone's latitude and longitude,
        // compared within 1e-6.
        val here = JSONObject(page.await(page.send("getLocationInfo")))
        assertEquals(30.2086, here.getDouble("latitude"), 1e-6)
        assertEquals(120.2122, here.getDouble("longitude"), 1e-6)

        // the place picker opens on the phone's place; its 保存 uploads a screenshot of the map and
        // hands back the place, which answers the page
        val id = page.send("chooseLocation")
        val pick = shadowOf(page.activity).nextStartedActivityForResult!!
        assertEquals(ChooseAddressActivity::class.java.name, pick.intent.component!!.className)
        // Robolectric does not start the picker by itself, so it is built from the captured intent
        // and taken through its lifecycle.
        val picker = Robolectric.buildActivity(ChooseAddressActivity::class.java, pick.intent).setup().get()
        // A wait whose condition already holds, so it only runs the pending main-looper work.
        Host.idleUntil { true } // the phone's fix reaches the picker
        picker.assets.open("ap2d.data").close() // the map library's own assets are the app's
        // Opening the asset throws if it is not packaged, before the save is pressed.
        picker.findViewById<View>(com.brireno.moduleuser.R.id.tv_save).performClick()
        // the screen draws a frame, as a phone's display does (Robolectric draws none): the map
        // takes its picture then
        picker.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        // The picker finishes only after the map's picture is taken.
        Host.idleUntil { picker.isFinishing }
        // The picker's result is passed back by hand; the pending chooseLocation answer is then
        // read without waiting.
        shadowOf(page.activity).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val place = JSONObject(page.answer(id)!!)
        assertEquals("选择位置信息成功", place.getString("message"))
        val body = place.getJSONObject("body")
        assertEquals(30.2086, body.getDouble("latitude"), 1e-6)
        assertEquals(120.2122, body.getDouble("longitude"), 1e-6)
        // the map's picture, uploaded to the server under the address it answers
        val key = Regex("http://oneapp-files\\.[^/]+/(.+)").matchEntire(body.getString("url"))!!.groupValues[1]
        assertTrue(key, key.endsWith("_address.png"))
        assertNotNull(BitmapFactory.decodeStream(URL(Host.server().baseUrl() + key).openStream()))
    }

    @Test
    fun cameraPictureIsUploadedAndAnImageIsSharedToWeChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Host.signedIn("u1001")
        val page = openPage(main, "", Host.server().baseUrl() + "web/bridge")

        // the camera writes its picture where the app asked
        val id = page.send("showCamera")
        val camera = shadowOf(page.activity).nextStartedActivityForResult!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The app chooses where the camera writes: EXTRA_OUTPUT, whose last path segment names the
        // file in the external pictures folder.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = byteArrayOf(-1, -40, -1, -31, 9, 8, 7)
        val file = File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.lastPathSegment!!).apply { writeBytes(photo) }
        // the app reads it back through the file provider (a real file descriptor, which Robolectric cannot close here)
        shadowOf(page.activity.contentResolver).registerInputStream(output, file.inputStream())
        // RESULT_OK with no data: the app reads the picture from the output it gave, not from the
        // result.
        shadowOf(page.activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val answer = JSONObject(page.await(id))
        assertEquals(0, answer.getInt("code"))
        val key = Regex("http://oneapp-files\\.[^/]+/(.+)").matchEntire(answer.getString("body"))!!.groupValues[1]
        // The uploaded bytes equal what the camera wrote.
        assertTrue(URL(Host.server().baseUrl() + key).readBytes().contentEquals(photo))

        // the server's picture is fetched and handed to WeChat, which is not installed here
        page.send("shareImage", JSONObject().put("type", "1").put("url", Host.server().baseUrl() + "web/files/plan.png").toString())
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "分享失败" }
    }

    @Test
    fun pageTakesTheBackKeyAndIsReleasedWhenClosed() {
        val main = Host.signedIn("u1001")
        val page = openPage(main, "", Host.server().baseUrl() + "web/bridge")

        // After dispatchBackBtn the back key goes to the page: the last script names onBackPressed
        // and the screen stays open.
        page.send("dispatchBackBtn")
        page.activity.onBackPressed()
        assertTrue(shadowOf(page.web).lastEvaluatedJavascript.contains("onBackPressed"))
        assertTrue(!page.activity.isFinishing)

        // the page asks to be told when it is closed: the close button calls its clearTime()
        page.send("autoRelease")
        // With autoRelease set, the close button finishImg runs clearTime() and then finishes.
        page.activity.findViewById<View>(R.id.finishImg).performClick()
        assertEquals("javascript:clearTime()", shadowOf(page.web).lastEvaluatedJavascript)
        assertTrue(page.activity.isFinishing)

        // without either, the back key closes the screen without calling the page
        val plain = openPage(main, "", Host.server().baseUrl() + "web/warn")
        // Kept to show that back on a plain page evaluates no new script.
        val before = shadowOf(plain.web).lastEvaluatedJavascript
        plain.activity.onBackPressed()
        assertTrue(plain.activity.isFinishing)
        assertEquals(before, shadowOf(plain.web).lastEvaluatedJavascript)
    }

    @Test
    fun commandTabAndHomeWarningTileOpenTheirPages() {
        val main = Host.signedIn("u1001")
        // The 决策 tab opens a web screen on the cockpit route with its title bar hidden.
        Host.tab(main, "决策").performClick()
        val cockpit = Page(Host.next(main))
        assertTrue(shadowOf(cockpit.web).lastLoadedUrl.endsWith("/#/project-cockpit/home"))
        assertEquals(View.GONE, cockpit.activity.findViewById<View>(R.id.title_layout).visibility)

        // Home's task group holds the warning tile
        Host.idleUntil { AppSettingUtil.getInstance().warnUrl.isNotEmpty() }
        // Tapping taskTv switches Home to its task group, where the warning tile must be shown.
        main.findViewById<View>(ViewIds.taskTv).performClick()
        assertTrue(main.findViewById<View>(ViewIds.oaAlertLt).isShown)
        main.findViewById<View>(ViewIds.oaAlertLt).performClick()
        val warn = Page(Host.next(main))
        assertEquals(Host.server().baseUrl() + "web/warn", shadowOf(warn.web).lastLoadedUrl)
        assertTrue(Host.texts(warn.activity).contains("预警"))
        // The warn page gets the signed-in user's rights, which include APP-SY-RWYJ-YJ.
        assertTrue(warn.call("getAuthResources")!!.contains("APP-SY-RWYJ-YJ"))
    }

    @Test
    fun commandOnlyUserStartsOnTheCockpitPage() {
        // u1004's main screen holds the cockpit fragment; the cast lets its fragments be read.
        val main = Host.signedIn("u1004") as FragmentActivity
        // Waits until an X5WebFragment has its view, which Page needs to find the WebView.
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is X5WebFragment && it.view != null } }
        val cockpit = main.supportFragmentManager.fragments.filterIsInstance<ProjectCockpitFragment>().single()
        // Page works on main because it takes the first X5WebFragment among main's fragments.
        val page = Page(main)
        // The fragment starts with the cockpit route as its url argument.
        assertTrue(page.fragment.requireArguments().getString("url")!!.endsWith("/#/project-cockpit/home"))
        // then the address the system setting gives
        Host.idleUntil { shadowOf(page.web).lastLoadedUrl == Host.server().baseUrl() + "web/cockpit" }

        // the cockpit's own handler: the page turns pull-to-refresh off
        Host.idleUntil { page.send("enableRefresh", "{\"enable\":false}").let { refreshEnabled(cockpit) == false } }
        page.send("enableRefresh", "{\"enable\":true}")
        // Turning it back on takes effect within send's idle.
        assertEquals(true, refreshEnabled(cockpit))

        // marked up: the picture drawn over the page is the new task's first photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE)
        // edit_iv starts the markup; storage permissions were granted just before, since the
        // picture is saved as a file.
        cockpit.requireView().findViewById<View>(com.brireno.modulecommand.R.id.edit_iv).performClick()
        later() // the dialog opens 100 ms after the tap
        Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // finish_tv in the markup dialog opens TaskDispatchActivity with the saved picture's path
        // extra, which must name a non-empty file.
        ShadowDialog.getLatestDialog().findViewById<View>(com.brireno.modulecommand.R.id.finish_tv).performClick()
        val dispatch = Host.next(main)
        assertTrue(dispatch is TaskDispatchActivity)
        assertTrue(File(dispatch.intent.getStringExtra("path")!!).length() > 0)
    }

    /**
     * Reads the private mEnableRefresh field of the cockpit's refresh_layout by reflection.
     */
    private fun refreshEnabled(cockpit: ProjectCockpitFragment): Boolean =
        SmartRefreshLayout::class.java.getDeclaredField("mEnableRefresh").apply { isAccessible = true }
            .getBoolean(cockpit.requireView().findViewById<View>(com.brireno.modulecommand.R.id.refresh_layout))
}
