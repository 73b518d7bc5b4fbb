/*
 * Exercises NetListActivity under Robolectric against the Room database. Each test seeds two http
 * endpoints and one web endpoint, opens the list with the type extra set to http, and checks both
 * the rendered rows and what the DAO holds afterwards. Database work goes through db, which runs
 * on Dispatchers.IO and blocks until done. The editor is driven by building NetEditActivity from
 * the intent the list started and handing its result back.
 */
package com.albenex.netc

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.albenex.netc.room.NetData
import com.albenex.netc.room.NetDataDao
import com.albenex.netc.room.NetDatabaseHolder
import com.albenex.netc.ui.NetEditActivity
import com.albenex.netc.ui.NetListActivity
import com.brireno.oneapp.R
import com.brireno.oneapp.host.Host
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NetListActivityTest {

    /** The saved endpoints, read and written off the main thread as Room requires. */
    private fun <T> db(block: (NetDataDao) -> T): T = runBlocking(Dispatchers.IO) {
        block(NetDatabaseHolder.get(RuntimeEnvironment.getApplication()).netDataDao())
    }

    @Before
    fun saveEndpoints() {
        // a fresh database for each test's application
        NetDatabaseHolder::class.java.getDeclaredField("database").apply { isAccessible = true }.set(null, null)
        db {
            it.insert(NetData(url = "10.0.0.8:8080", name = "测试环境", timestamp = 2, type = "http"))
            it.insert(NetData(url = "api.corp.example", name = "生产环境", timestamp = 1, type = "http", httpType = "https://"))
            it.insert(NetData(url = "web.corp.example", name = "网页", timestamp = 3, type = "web"))
        }
    }

    private fun start(): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NetListActivity::class.java).putExtra("type", "http")
        val activity = Robolectric.buildActivity(NetListActivity::class.java, intent).setup().get()
        // The condition handed to Host.idleUntil is that at least one data row is shown.
        Host.idleUntil { rows(activity).isNotEmpty() }
        return activity
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.netRv).apply {
        // The list is measured and laid out at exactly 1080 by 1920 on each call, so its children
        // match the adapter's current data before they are read.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    /** The data rows' name and address lines. */
    private fun rows(activity: Activity): List<String> {
        val rv = list(activity)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(R.id.netCl) != null }
            .map { Host.texts(it).joinToString(" ") }
    }

    private fun row(activity: Activity, name: String): View {
        val rv = list(activity)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { Host.texts(it).contains(name) }
    }

    /** The list's add row, then the editor filled with [name] and [url] and confirmed, its result handed back. */
    private fun addInTheEditor(activity: Activity, name: String, url: String) {
        val add = list(activity).let { rv -> rv.getChildAt(rv.childCount - 1) }
        add.findViewById<View>(R.id.addTv).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NetEditActivity::class.java.name, request.intent.component!!.className)

        // Robolectric records the start but does not launch the editor, so the test builds it from
        // the recorded intent.
        val editor = Robolectric.buildActivity(NetEditActivity::class.java, request.intent).setup().get()
        editor.findViewById<EditText>(R.id.netNameEt).setText(name)
        editor.findViewById<EditText>(R.id.netUrlEt).setText(url)
        editor.findViewById<View>(R.id.confirm).performClick()
        assertTrue(editor.isFinishing)
        // Hands the editor's result code and intent to the list as its activity result.
        shadowOf(activity).receiveResult(request.intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
    }

    @Test
    fun listsTheSavedEndpointsOfItsTypeAndDeletesOneAfterConfirming() {
        val activity = start()
        assertEquals(listOf("测试环境 http://10.0.0.8:8080/", "生产环境 https://api.corp.example/"), rows(activity))

        // cancelled: nothing is deleted
        row(activity, "测试环境").findViewById<View>(R.id.netCl).performLongClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Host.idleUntil { true }
        assertEquals(2, db { it.queryByType("http") }.size)
        assertEquals(2, rows(activity).size)

        row(activity, "测试环境").findViewById<View>(R.id.netCl).performLongClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("是否要删除测试环境", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idleUntil { rows(activity).size == 1 }
        assertEquals(listOf("生产环境 https://api.corp.example/"), rows(activity))
        // Only the confirmed row is gone, from both the list and the database, and the web row is
        // untouched.
        assertEquals(listOf("api.corp.example"), db { it.queryByType("http") }.map { it.url })
        assertEquals(1, db { it.queryByType("web") }.size)
    }

    @Test
    fun anEndpointAddedInTheEditorIsSavedAndTheChosenOneReturned() {
        val activity = start()
        addInTheEditor(activity, "预发环境", "10.0.0.9:8080")
        Host.idleUntil { rows(activity).size == 3 }
        assertEquals("预发环境 http://10.0.0.9:8080/", rows(activity).first())
        // The editor was only filled with a name and an address, yet the row is saved with type
        // http.
        assertTrue(db { it.queryByType("http") }.any { it.url == "10.0.0.9:8080" && it.type == "http" })

        // switching the new one on straight away and confirming stores the choice and hands its
        // address back
        row(activity, "预发环境").findViewById<View>(R.id.checkSv).performClick()
        activity.findViewById<View>(R.id.confirm).performClick()
        Host.idleUntil { activity.isFinishing }
        // Confirming finishes with RESULT_OK and an extra, keyed by the list's type, that holds
        // the full address.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("http://10.0.0.9:8080/", shadowOf(activity).resultIntent.getStringExtra("http"))
        // Only the switched-on endpoint ends up enabled in the database.
        assertEquals(listOf("10.0.0.9:8080"), db { it.queryByType("http") }.filter { it.enabled }.map { it.url })
    }

    @Test
    fun anAddressAlreadySavedIsNotSavedTwice() {
        val activity = start()
        addInTheEditor(activity, "测试环境2", "10.0.0.8:8080")
        Host.idleUntil { rows(activity).size == 3 }
        // The list reaches three rows, yet the database keeps only the two seeded http addresses,
        // sorted so the check ignores order.
        assertEquals(listOf("10.0.0.8:8080", "api.corp.example"), db { it.queryByType("http") }.map { it.url }.sorted())
    }
}
