package com.brireno.moduleuser

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulerouter.provider.UserProvider
import com.brireno.moduleuser.data.bean.alluser.UserDtoData
import com.brireno.moduleuser.ui.activity.addbook.AddressBookActivity2
import com.brireno.moduleuser.ui.activity.organization.ChooseIconActivity
import com.brireno.moduleuser.ui.activity.organization.SearchActivity
import com.brireno.moduleuser.ui.activity.organization.UserPeopleDetailActivity
import com.brireno.moduleuser.ui.activity.profile.AttentionListActivity
import com.brireno.moduleuser.database.UserDatabaseHolder
import com.brireno.moduleuser.until.UpDateBookUtil
import com.brireno.moduleuser.until.UserUntil
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.app.AppLauncher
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddressBookTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }

        /** Signed in as [userId], once MainActivity has downloaded the address book into the database. */
        fun signedInWithBook(userId: String): Activity {
            forgetPreviousApp()
            val main = Host.signedIn(userId)
            Host.idleUntil(60_000) { runBlocking { UpDateBookUtil.isBookFinish(RuntimeEnvironment.getApplication()) } == 3 }
            return main
        }

        /**
         * The user database and the address-book loader are process-wide singletons that keep the
         * Application of the test that made them; each test starts with a new Application.
         */
        fun forgetPreviousApp() {
            for ((cls, name) in listOf(UserDatabaseHolder::class.java to "database", UserUntil::class.java to "instance")) {
                cls.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
            }
        }

        /** A tap, then the time the app's click guard wants before the next one. */
        fun tap(view: View) {
            assertTrue(view.performClick())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }

        /** Runs the app (its clock included, a frame at a time) until [done] holds, or fails. */
        fun waitFor(timeoutMs: Long = 30_000, why: () -> Any? = { null }, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out waiting ${why() ?: ""}" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(10)
            }
        }

        /** The row of [list] that shows [text] (a trail crumb shows it with a ">"), once shown. */
        fun row(list: RecyclerView, text: String): View {
            fun find() = (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { child -> Host.texts(child).any { it.removeSuffix(">") == text } }
            try {
                waitFor { find() != null }
            } catch (e: IllegalStateException) {
                throw AssertionError("no row '$text' in ${Host.texts(list)}")
            }
            return find()!!
        }

        fun <T : View> view(activity: Activity, id: Int): T = activity.findViewById(id)
    }

    @Test
    fun addressBookShowsTheServersDepartmentsAndPeople() {
        val main = signedInWithBook("u1001")
        AppLauncher.openRoute(main, "/OA/CONTACT")
        val book = Host.next(main) as AddressBookActivity2
        val groups = view<RecyclerView>(book, R.id.rvGroup)
        // the user's own department, then up the trail to the group and down to another company
        tap(row(groups, "经营管理部"))
        row(view(book, R.id.rvPeople), "张伟")
        tap(row(view(book, R.id.rvGroupTip), "集团"))
        row(groups, "总部")
        tap(row(groups, "杭州公司"))
        tap(row(groups, "行政部"))
        row(view(book, R.id.rvPeople), "王芳")
        assertEquals(listOf("李娜", "王芳"), Host.texts(view<View>(book, R.id.rvPeople)).filter { it == "李娜" || it == "王芳" })
        // in browse mode a person opens the person card
        tap(row(view(book, R.id.rvPeople), "李娜"))
        val card = Host.next(book) as UserPeopleDetailActivity
        Host.idleUntil { "行政专员" in Host.texts(card) }
        assertTrue(Host.texts(card).contains("李娜"))
    }

    @Test
    fun searchFindsPeopleByNameAndPinyinInitials() {
        val main = signedInWithBook("u1001")
        AppLauncher.openRoute(main, "/OA/CONTACT")
        val book = Host.next(main) as AddressBookActivity2
        // the screen reads the book's state in the background before its search works
        Host.idleUntil { view<View>(book, R.id.tvSearch).hasOnClickListeners() }
        tap(view(book, R.id.tvSearch))
        val search = Host.next(book) as SearchActivity
        val edit = view<EditText>(search, R.id.userEdit)
        val people = view<RecyclerView>(search, R.id.searchPeople)
        fun searchFor(text: String) {
            edit.setText(text)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        }
        searchFor("李")
        Host.idleUntil { "李娜" in Host.texts(people) }
        assertFalse("王芳" in Host.texts(people))
        searchFor("wf")
        Host.idleUntil { "王芳" in Host.texts(people) }
        assertFalse("李娜" in Host.texts(people))
        // a person the book gives without positions is stored with the text null and still found
        runBlocking { UserDatabaseHolder.getDatabase(main).userDao().insertUsers(listOf(UserDtoData("u1099", "赵敏", "zhaomin", positions = null))) }
        searchFor("赵")
        Host.idleUntil { "赵敏" in Host.texts(people) }
    }

    @Test
    fun twoPeoplePickedFromTheBookAreFollowedAndListedInMyFollows() {
        val main = signedInWithBook("u1001")
        // Profile tab, then 关注
        tap(Host.tab(main, "我的"))
        tap(main.findViewById(com.brireno.oneapp.R.id.attentionTv))
        val follows = Host.next(main) as AttentionListActivity
        Host.idleUntil { view<View>(follows, R.id.emptyRl).visibility == View.VISIBLE }
        tap(view(follows, R.id.attention_add_btn))
        val picker = Host.next(follows) as AddressBookActivity2
        val groups = view<RecyclerView>(picker, R.id.rvGroup)
        tap(row(groups, "经营管理部"))
        // the signed-in user is kept out of the people offered
        assertFalse("张伟" in Host.texts(view<View>(picker, R.id.rvPeople)))
        tap(row(view(picker, R.id.rvGroupTip), "集团"))
        tap(row(groups, "杭州公司"))
        tap(row(groups, "行政部"))
        tap(row(view(picker, R.id.rvPeople), "李娜"))
        tap(row(view(picker, R.id.rvPeople), "王芳"))
        assertEquals(listOf("李娜", "王芳"), Host.texts(view<View>(picker, R.id.rvPeopleListTip)).map { it.removeSuffix("，") })
        tap(view(picker, R.id.tvConfirm))
        assertTrue(picker.isFinishing)
        // the picks go back to My follows, which follows them on the server and lists them
        shadowOf(follows).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val list = view<RecyclerView>(follows, R.id.attentionRv)
        Host.idleUntil { Host.texts(list).containsAll(listOf("李娜", "王芳")) }
        assertEquals(2, Host.server().store.list("follows").count { it.asJsonObject["userId"].asString == "u1001" })
    }

    @Test
    fun followFromThePersonCardAndUnfollowAgain() {
        val main = signedInWithBook("u1002")
        ARouter.getInstance().navigation(UserProvider::class.java).openUserPage(main, "u1003")
        val card = Host.next(main) as UserPeopleDetailActivity
        val follow = view<android.widget.TextView>(card, R.id.attentionTv)
        Host.idleUntil { follow.visibility == View.VISIBLE }
        assertEquals("关注", follow.text.toString())
        tap(follow)
        Host.idleUntil { follow.text.toString() == "取消关注" && Host.server().store.list("follows").any { it.asJsonObject["collectId"].asString == "u1003" } }
        // the card reloads and learns the follow's id, which unfollowing sends
        val collectId = UserPeopleDetailActivity::class.java.getDeclaredField("collectId").apply { isAccessible = true }
        Host.idleUntil { (collectId.get(card) as String).isNotEmpty() }
        tap(follow)
        Host.idleUntil { follow.text.toString() == "关注" }
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast())
        assertFalse(Host.server().store.list("follows").any { it.asJsonObject["collectId"].asString == "u1003" })
    }

    @Test
    fun aNewAvatarFromTheAlbumIsUploadedAndStoredForTheUser() {
        val main = signedInWithBook("u1001")
        // Profile tab → own avatar → own card → avatar → the avatar chooser
        tap(Host.tab(main, "我的"))
        tap(main.findViewById(com.brireno.oneapp.R.id.icon))
        val card = Host.next(main) as UserPeopleDetailActivity
        tap(view(card, R.id.icon))
        val choose = Host.next(card) as ChooseIconActivity
        // a picture from the album, then the crop screen writes its square where the app asks
        tap(view(choose, R.id.choose_album))
        val album = shadowOf(choose).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.action)
        val png = File(choose.cacheDir, "me.png")
        png.outputStream().use { Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(choose).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        val crop = shadowOf(choose).nextStartedActivityForResult
        assertEquals(Uri.fromFile(png), crop.intent.data)
        png.copyTo(File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        shadowOf(choose).receiveResult(crop.intent, Activity.RESULT_OK, Intent())
        // confirm: to OSS, then the user's avatar is set to the uploaded file
        tap(view(choose, R.id.icon_confirm))
        waitFor(why = { ShadowToast.getTextOfLatestToast() }) { choose.isFinishing }
        assertTrue(ShadowToast.showedToast("上传成功"))
        val avatar = Host.server().store.user("u1001").getAsJsonObject("user")["avatar"].asString
        assertTrue(avatar, avatar.endsWith("app_UserIcon.png"))
        assertEquals(1, Host.server().store.list("ossObjects").count { avatar.endsWith("/" + it.asJsonObject["key"].asString) })
        for (part in listOf("user", "userJob")) Host.server().store.user("u1001").getAsJsonObject(part).add("avatar", null)
    }
}
