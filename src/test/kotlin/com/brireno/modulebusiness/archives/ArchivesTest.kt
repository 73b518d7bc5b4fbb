/*
 * End-to-end Robolectric tests of the archives module that drive real screens by clicking views
 * and reading their visible texts, then check both the UI and the stub server's store. The helpers
 * chain into one path. openArchives signs in and gives the main screen, and search goes through
 * the search screen to the result list. pick ticks named rows and may press a button, while
 * openCart and startBorrowing lead into the borrowing pager, where fill completes one page. Each
 * screen loads asynchronously, so every read of a list, count or toast first waits in
 * Host.idleUntil. The collections "borrowCars" and "borrowInfos" are read directly to confirm what
 * the server kept.
 */
package com.brireno.modulebusiness.archives

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.ui.SearchResultActivity
import com.brireno.modulebusiness.archives.ui.activity.ArchivesDetailActivity
import com.brireno.modulebusiness.archives.ui.activity.ArchivesMainActivity
import com.brireno.modulebusiness.archives.ui.activity.BorrowActivity
import com.brireno.modulebusiness.archives.ui.activity.BorrowingActivity
import com.brireno.modulebusiness.archives.ui.activity.CarActivity
import com.brireno.modulebusiness.archives.ui.activity.FilterActivity
import com.brireno.modulebusiness.archives.ui.activity.SearchActivity
import com.brireno.oneapp.host.Host
import com.brireno.oneapp.ui.app.AppLauncher
import com.google.gson.JsonObject
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Native graphics mode makes views lay out and draw with real rendering, which the screenshot in
 * the first test relies on.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ArchivesTest {

    companion object {
        /**
         * Touching Host.server() once before any test makes sure the stub server exists before the
         * first sign-in.
         */
        @BeforeClass
        @JvmStatic
        fun startServer() {
            Host.server()
        }
    }

    /**
     * A getter rather than a stored value, so each access asks Host.server() again instead of
     * holding one reference.
     */
    private val store get() = Host.server().store

    /**
     * Signs in account "u1001" and opens the archives route; the cast makes the test fail at once
     * if the next started screen is anything else.
     */
    private fun openArchives(): ArchivesMainActivity {
        val main = Host.signedIn("u1001")
        AppLauncher.openRoute(main, "/APP/ARCHIVES")
        return Host.next(main) as ArchivesMainActivity
    }

    /**
     * Runs a keyword search from the main screen and returns the result screen; the search screen
     * is checked to show only its own back text before its history header.
     */
    private fun search(main: ArchivesMainActivity, word: String): SearchResultActivity {
        main.findViewById<View>(R.id.searchLayout).performClick()
        val search = Host.next(main) as SearchActivity
        // its own 返回 and box above its history: no other search screen's views
        assertEquals(listOf("返回"), Host.texts(search).takeWhile { it != "编辑" })
        val input = search.findViewById<EditText>(R.id.searchEv)
        input.setText(word)
        // The keyboard's search action is what submits the query, since no button is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return Host.next(search) as SearchResultActivity
    }

    /**
     * Looks only among the children the list currently has attached, so a row that is not laid out
     * is not found, and first throws NoSuchElementException.
     */
    private fun row(list: RecyclerView, name: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { Host.texts(it).contains(name) }

    /** The checkbox of the rows named [names], then [button]. */
    private fun pick(screen: Activity, list: Int, names: List<String>, button: Int? = null) {
        // Rows arrive after loading, so this waits until every name is shown before ticking
        // anything.
        Host.idleUntil { Host.texts(screen).containsAll(names) }
        // Each checkbox is clicked exactly once; naming a row twice would click it twice.
        names.forEach { row(screen.findViewById(list), it).findViewById<View>(R.id.checkIv).performClick() }
        // With no button given, only the ticks are made; the cart uses this to select rows before
        // its own submit.
        button?.let { screen.findViewById<View>(it).performClick() }
    }

    /**
     * Names in the stored cart for one account, read straight from "borrowCars"; an entry without
     * "account" or "name" would throw on asString.
     */
    private fun cartNames(account: String): List<String> =
        store.list("borrowCars").map { it as JsonObject }.filter { it["account"].asString == account }.map { it["name"].asString }

    private fun openCart(): CarActivity {
        val main = openArchives()
        // The cart entry on the main screen becomes visible only after loading, so it is clicked
        // only once it shows.
        Host.idleUntil { main.findViewById<View>(R.id.mCarTv).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.mCarTv).performClick()
        return Host.next(main) as CarActivity
    }

    /** The borrowing page of the archive [name]: electronic borrowing, [days] days, [reason]. */
    private fun fill(borrowing: BorrowingActivity, name: String, days: String, reason: String) {
        // the pager scrolls in frames: let the clock run
        Host.idleUntil { settle(); pageOf(borrowing, name) != null }
        // The wait ended only once this lookup found the page, so the repeated lookup is expected
        // to succeed here.
        val page = pageOf(borrowing, name)!!
        // Ticks the electronic-borrowing option on this page before the days and reason are typed.
        page.findViewById<View>(R.id.netCb).performClick()
        page.findViewById<EditText>(R.id.borrowDayTv).setText(days)
        page.findViewById<EditText>(R.id.reasonEv).setText(reason)
    }

    /** Lets frames, animations and delayed work run. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Each pager page is a fragment; this returns the first fragment view whose texts include the
     * archive name, or null when no page shows it yet.
     */
    private fun pageOf(borrowing: FragmentActivity, name: String): View? =
        borrowing.supportFragmentManager.fragments.mapNotNull { it.view }.firstOrNull { Host.texts(it).contains(name) }

    private fun startBorrowing(cart: CarActivity): BorrowingActivity {
        // Submitting the cart shows a statement dialog; its agree box is ticked before confirm is
        // pressed, and only then does the borrowing screen start.
        cart.findViewById<View>(R.id.submitBt).performClick()
        val statement = ShadowDialog.getLatestDialog()
        statement.findViewById<View>(R.id.agreeCb).performClick()
        statement.findViewById<View>(R.id.confirmBt).performClick()
        val borrowing = Host.next(cart) as BorrowingActivity
        // the organisation picker opens with the screen
        borrowing.window.decorView.findViewById<View>(R.id.confirmTv).performClick()
        // The picker's confirmed organisation must appear in the form, proving the default choice
        // was applied.
        assertEquals("总部-地产总部", borrowing.findViewById<android.widget.TextView>(R.id.orgTv).text.toString())
        return borrowing
    }

    @Test
    fun twoFoundByTitleGoThroughTheCartIntoMyRecords() {
        // The keyword is shared by exactly two seeded titles, so the result count must read two.
        val found = search(openArchives(), "纪要")
        val minutes = listOf("2023年度行政办公会议纪要", "2022年度行政办公会议纪要")
        Host.idleUntil { Host.texts(found).contains("共2条数据") }
        pick(found, R.id.searchRv, minutes, R.id.addCarLayout)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "加入借阅车成功" }
        // Adding to the cart is checked in the store, not only by the toast.
        assertTrue(cartNames("zhangwei").containsAll(minutes))
        // the cart keeps each archive's section
        assertEquals("总部-行政档案", store.find("borrowCars", "name", minutes[1])["sectName"].asString)

        val cart = openCart()
        pick(cart, R.id.carRv, minutes)
        val borrowing = startBorrowing(cart)
        // Each page of the pager is one archive; rightIv moves to the next page, and fill waits
        // for that page to appear before typing.
        fill(borrowing, minutes[0], "3", "核对会议决议")
        borrowing.findViewById<View>(R.id.rightIv).performClick()
        fill(borrowing, minutes[1], "2", "核对会议决议")
        borrowing.findViewById<View>(R.id.btn_submit).performClick()
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "发起成功" }
        // A successful submit finishes the borrowing screen and removes both borrowed archives
        // from the cart.
        assertTrue(borrowing.isFinishing)
        assertFalse(cartNames("zhangwei").any { it in minutes })

        val main = openArchives()
        Host.idleUntil { main.findViewById<View>(R.id.mBorrowTv).visibility == View.VISIBLE }
        main.findViewById<View>(R.id.mBorrowTv).performClick()
        val records = Host.next(main) as BorrowActivity
        Host.idleUntil { Host.texts(records).containsAll(minutes) }
        // My records also list an archive this test never borrowed, so the screen shows the
        // account's existing records alongside the new ones.
        assertTrue(Host.texts(records).contains("滨江花园项目施工总承包合同"))
        Host.screenshot(records, "archives-my-records")
    }

    @Test
    fun removingOneFromTheCartShowsTheCartWithoutIt() {
        val contracts = listOf("滨江花园项目施工总承包合同", "滨江花园项目监理合同")
        val found = search(openArchives(), "滨江花园")
        pick(found, R.id.searchRv, contracts, R.id.addCarLayout)
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "加入借阅车成功" }

        val cart = openCart()
        // The cart loads asynchronously; the clock is advanced between checks until both contracts
        // show.
        Host.idleUntil { settle(); Host.texts(cart).containsAll(contracts) }
        cart.findViewById<View>(R.id.title_bar_subtitle_tv).performClick() // 编辑
        settle()
        pick(cart, R.id.carRv, contracts.take(1))
        settle()
        // In edit mode the submit button turns into a delete button that counts the ticked rows:
        // one ticked row gives a count of 1.
        assertEquals("删除(1)", cart.findViewById<android.widget.TextView>(R.id.submitBt).text.toString())
        cart.findViewById<View>(R.id.submitBt).performClick()
        // Waits for either outcome, the entry leaving the store or a delete-failure toast, so a
        // failure ends the wait instead of timing out.
        Host.idleUntil { settle(); !cartNames("zhangwei").contains(contracts[0]) || ShadowToast.getTextOfLatestToast() == "删除失败" }
        // The failure message carries the whole store list and the latest toast to show why the
        // entry stayed.
        assertFalse(store.list("borrowCars").toString() + ShadowToast.getTextOfLatestToast(), cartNames("zhangwei").contains(contracts[0]))
        Host.idleUntil { settle(); !Host.texts(cart).contains(contracts[0]) }
        assertTrue(Host.texts(cart).contains(contracts[1]))

        // A freshly opened cart must also lack the removed contract, proving the removal reached
        // the server and not only the screen.
        val again = openCart()
        Host.idleUntil { Host.texts(again).contains(contracts[1]) }
        assertFalse(Host.texts(again).contains(contracts[0]))
    }

    @Test
    fun aSectionFilterNarrowsTheResultsAndADetailOpens() {
        val main = openArchives()
        // The title bar's right icon opens the filter screen.
        main.findViewById<View>(R.id.title_bar_right_sub_iv).performClick()
        val filter = Host.next(main) as FilterActivity
        filter.findViewById<View>(R.id.archivesTypeTv).performClick()
        // The section picker is a dialog whose rows load after it shows, so the test waits for the
        // dialog and then for its rows.
        Host.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val sects = ShadowDialog.getLatestDialog()
        Host.idleUntil { Host.texts(sects.window!!.decorView).contains("杭州公司") }
        val top = Host.texts(sects.window!!.decorView)
        assertTrue(top.toString(), top.contains("集团总部"))
        val rows = sects.window!!.decorView.findViewById<RecyclerView>(R.id.sectRv)
        // checkIv1 is the tick on a section row; confirm then copies the chosen name into the
        // filter field.
        row(rows, "杭州公司").findViewById<View>(R.id.checkIv1).performClick()
        sects.findViewById<View>(R.id.confirmTv).performClick()
        assertEquals("杭州公司", filter.findViewById<android.widget.TextView>(R.id.archivesTypeTv).text.toString())

        filter.findViewById<View>(R.id.searchButton).performClick()
        val found = Host.next(filter) as SearchResultActivity
        // The section filter leaves exactly two results, and none of the minutes or contracts
        // found by the other searches.
        Host.idleUntil { Host.texts(found).contains("共2条数据") }
        val texts = Host.texts(found)
        assertTrue(texts.toString(), texts.containsAll(listOf("西溪项目竣工验收资料", "西溪项目施工图纸")))
        assertFalse(texts.any { it.contains("纪要") || it.contains("合同") })

        // Clicking a row's content area, not its checkbox, opens the archive detail.
        row(found.findViewById(R.id.searchRv), "西溪项目施工图纸").findViewById<View>(R.id.contentRl).performClick()
        val detail = Host.next(found) as ArchivesDetailActivity
        Host.idleUntil { Host.texts(detail).contains("档号：HZ-GC-2021-004") }
        val shown = Host.texts(detail)
        assertTrue(shown.toString(), shown.containsAll(listOf("西溪项目施工图纸", "保管期限", "永久", "柜号", "A-06")))
    }

    @Test
    fun aSearchWithNoMatchShowsNoneAndABorrowingWithoutReasonIsRefused() {
        val none = search(openArchives(), "不存在的档案")
        // A keyword matching nothing still loads the list and shows a zero count.
        Host.idleUntil { Host.texts(none).contains("共0条数据") }

        val found = search(openArchives(), "2023年度")
        pick(found, R.id.searchRv, listOf("2023年度行政办公会议纪要"), R.id.addCarLayout)
        Host.idleUntil { cartNames("zhangwei").contains("2023年度行政办公会议纪要") }
        val cart = openCart()
        pick(cart, R.id.carRv, listOf("2023年度行政办公会议纪要"))
        val borrowing = startBorrowing(cart)
        // Nine days and an empty reason are entered for the single page.
        fill(borrowing, "2023年度行政办公会议纪要", "9", "")
        // more days than can be lent are cut to five
        assertEquals("5", pageOf(borrowing, "2023年度行政办公会议纪要")!!.findViewById<EditText>(R.id.borrowDayTv).text.toString())
        // The stored borrowing count is taken before submitting, so the check below proves nothing
        // new was saved.
        val before = store.list("borrowInfos").size()
        borrowing.findViewById<View>(R.id.btn_submit).performClick()
        // The refusal toast names the page number and the missing reason; the screen stays open.
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "第1页,没有填写借阅理由" }
        assertEquals(before, store.list("borrowInfos").size())
        assertFalse(borrowing.isFinishing)
    }
}
