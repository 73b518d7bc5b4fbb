/*
 * Shows one borrowing form per BorrowingData in a ViewPager2, with arrow buttons and a page
 * counter, an organization picker, and one submit action that sends every entry in a single JSON
 * request. Data comes in through the "list" and "isReNew" intent extras. init builds one
 * BorrowingFragment per entry and keeps fragments, fragmentsId and borrows in the same order.
 * currentPage counts from 1 while ViewPager2 positions count from 0, and refrashTip must run after
 * each change to currentPage or pageCount. On submit, borrowing checks each entry with
 * checkBorrowData and then calls the renew or create endpoint according to isReNew.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.PickUtils
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.FragmentListener
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.modulebusiness.archives.net.data.BorrowingData
import com.brireno.modulebusiness.archives.ui.borrowing.BorrowingFragment
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

class BorrowingActivity : BaseActivity(), FragmentListener {
    override fun getLayoutID() = R.layout.activity_borrowing

    companion object {
        @JvmStatic
        fun launch(context: Context, list: ArrayList<BorrowingData>, isReNew: Boolean = false) {
            Intent(context, BorrowingActivity::class.java).apply {
                putExtra("list", list)
                putExtra("isReNew", isReNew)
                context.startActivity(this)
            }
        }
    }

    /**
     * One-based number of the visible page, so page 1 is ViewPager2 position 0.
     */
    private var currentPage: Int = 0
    private var pageCount = 0
    private var listener: FragmentStateAdapter? = null
    private val fragments = ArrayList<BorrowingFragment>()
    /**
     * Ids taken from each fragment's hashCode; containsItem checks against this list, so it must
     * hold the same values that getItemId returns.
     */
    private val fragmentsId = ArrayList<Long>()
    /**
     * Labels shown in the organization picker; the chosen position, not the label, becomes
     * mOrganizationID.
     */
    private var orgList = arrayListOf("总部-地产总部", "商业-服务战区", "开发-地产城市公司", "文旅-地产文旅体系","服务-服务总部")
    private var borrows: ArrayList<BorrowingData>? = null
    /**
     * Stays null until the user picks an organization, and borrowing refuses to submit while it is
     * null.
     */
    private var mOrganizationID: Int? = null
    private var organizationDialog: OptionsPickerView<Any>? = null

    override fun init() {
        findViewById<TitleBar>(R.id.title_bar).setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })
        borrows = intent.getParcelableArrayListExtra("list")
        isReNew = intent.getBooleanExtra("isReNew", false)
        // With zero or one entry there is nothing to page through, so the counter and both arrows
        // are hidden.
        if (borrows.isNullOrEmpty() || borrows!!.size == 1) {
            findViewById<TextView>(R.id.countTv).visibility = View.GONE
            findViewById<ImageView>(R.id.rightIv).visibility = View.GONE
            findViewById<ImageView>(R.id.leftIv).visibility = View.GONE
        }
        borrows?.forEach {
            // The second argument is true only when there is more than one entry.
            val fragment = BorrowingFragment.newInstance(it, (borrows?.size ?: 0) > 1)
            fragments.add(fragment)
            fragmentsId.add(fragment.hashCode().toLong())
        }
        // getItemId and containsItem are overridden as a pair, so each id is tied to a fragment
        // instance rather than to its position, which lets the pager drop the right page after a
        // removal.
        listener = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
            override fun getItemCount() = fragments.size
            override fun createFragment(position: Int) = fragments[position]
            override fun getItemId(position: Int): Long {
                return fragments[position].hashCode().toLong()
            }

            override fun containsItem(itemId: Long): Boolean {
                return fragmentsId.contains(itemId)
            }
        }
        findViewById<ViewPager2>(R.id.mPage).adapter = listener
        findViewById<ViewPager2>(R.id.mPage)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Converts the 0-based pager position into the 1-based counter.
                    currentPage = position + 1
                    refrashTip()
                }
            })
        currentPage = findViewById<ViewPager2>(R.id.mPage).currentItem + 1
        pageCount = fragments.size
        refrashTip()
        // Example: on page 2 of 3, the right arrow sets currentPage to 3 and selects position 2;
        // onPageSelected then writes the same value again.
        findViewById<ImageView>(R.id.rightIv).setOnClickListenerWithTrigger {
            currentPage += 1
            findViewById<ViewPager2>(R.id.mPage).setCurrentItem(currentPage - 1, true)
            refrashTip()
        }
        findViewById<ImageView>(R.id.leftIv).setOnClickListenerWithTrigger {
            currentPage -= 1
            findViewById<ViewPager2>(R.id.mPage).setCurrentItem(currentPage - 1, true)
            refrashTip()
        }
        findViewById<Button>(R.id.btn_submit).setOnClickListenerWithTrigger {
            borrowing()
        }
        findViewById<TextView>(R.id.orgTv).setOnClickListenerWithTrigger {
            showOrgPicker(orgList, it as TextView)
        }
        val tv = findViewById<TextView>(R.id.orgTv)
        // Opens the picker as soon as the screen starts, so the organization is chosen before any
        // form is filled.
        showOrgPicker(orgList, tv)
    }

    private fun borrowing() {
        // Runs in a coroutine so that the network call below can suspend.
        launch {
            try {
                if (mOrganizationID == null) {
                    toast("请选择组织")
                    return@launch
                }
                val json = JsonObject()
                val arry = JsonArray()
                // Checking and building the JSON happen in one pass, so the first invalid entry
                // shows its message and ends the whole submission before anything is sent.
                borrows?.forEachIndexed { index, borrowingData ->
                    if (!checkBorrowData(borrowingData, index)) {
                        return@launch
                    }
                    val jsonData = JsonObject()
                    // Only renewal entries carry the id of the existing borrow record.
                    if(borrowingData.isRenew){
                        jsonData.addProperty("borrowInfoId", borrowingData.id)
                    }
                    jsonData.addProperty("sectId", borrowingData.sectId)
                    jsonData.addProperty("sectName", borrowingData.sectName)
                    jsonData.addProperty("archTableName", borrowingData.archTableName)
                    jsonData.addProperty("archTypeId", borrowingData.archTypeId)
                    jsonData.addProperty("archTypeName", borrowingData.archTypeName)
                    jsonData.addProperty("archiveId", borrowingData.archiveId)
                    jsonData.addProperty("name", borrowingData.name)
                    jsonData.addProperty("number", borrowingData.number)
                    jsonData.addProperty("brrowe", borrowingData.brrowe)
                    if (!borrowingData.brrows.isNullOrEmpty()) jsonData.addProperty("brrows", borrowingData.brrows)
                    jsonData.addProperty("brrowDay", borrowingData.brrowDay)
                    // brrowNum is sent only when brrows is non-empty and brrowNum is at least 1;
                    // with an empty brrows and brrowNum 3, the field is left out.
                    if (borrowingData.brrowNum >= 1) {
                        if (!borrowingData.brrows.isNullOrEmpty()) {
                            jsonData.addProperty("brrowNum", borrowingData.brrowNum)
                        }
                    }
                    jsonData.addProperty("brrowReason", borrowingData.brrowReason)
                    arry.add(jsonData)
                }
                json.addProperty("applyOrganization", mOrganizationID)
                json.add("borrowInfoItems", arry)
                val mediaType = MediaType.parse("application/json;charset=UTF-8")
                val requestBody = RequestBody.create(mediaType, json.toString())
                // The loading dialog appears only after every check has passed, so the early
                // returns above have no dialog to dismiss.
                showLoadingDialog()
                // Both endpoints receive the same common params and body; isReNew alone decides
                // which one is called.
                val rData = BusinessDataManager.getManager(this@BorrowingActivity).run { if(isReNew)
                    createReNewBorrowing(BusinessDataManager.getCommonParams(),requestBody) else createBorrowing(BusinessDataManager.getCommonParams(),requestBody)}
                dismissLoadingDialog()
                // The screen closes only when resBool is true; a false result, or any exception,
                // keeps the user here with a failure message.
                if (rData.resBool) {
                    finish()
                    toast("发起成功")
                } else {
                    toast("发起失败")
                }
            } catch (e: Exception) {
                dismissLoadingDialog()
                toast("发起失败")
            }
        }
    }

    /**
     * Requires at least one of brrows or brrowe, a positive brrowNum when brrows is set, a
     * positive brrowDay and a non-empty brrowReason. It stops at the first failure. Messages use
     * index + 1 so their page numbers match the counter.
     */
    private fun checkBorrowData(borrowingData: BorrowingData, index: Int): Boolean {
        if (borrowingData.brrows.isNullOrEmpty() && borrowingData.brrowe.isNullOrEmpty()) {
            toast("第${index + 1}页,没有选择借阅方式");return false
        } else {
            if (!borrowingData.brrows.isNullOrEmpty() && borrowingData.brrowNum <= 0) {
                toast("第${index + 1}页,请填写借阅数量");return false
            }
        }
        if (borrowingData.brrowDay <= 0) {
            toast("第${index + 1}页,请填写借阅天数");
            return false
        }
        if (borrowingData.brrowReason.isNullOrEmpty()) {
            toast("第${index + 1}页,没有填写借阅理由");
            return false
        }
        return true
    }

    /**
     * Uses the fragment's position in fragments to remove the matching borrows entry, which relies
     * on both lists staying in the same order. Removing the last entry closes the screen;
     * otherwise the counter is read again from the pager.
     */
    override fun deleteFragment(fragment: BorrowingFragment) {
        val index = fragments.indexOf(fragment)
        listener?.notifyItemRemoved(index)
        borrows?.removeAt(index)
        fragments.remove(fragment)
        if (fragments.isEmpty()) {
            finish(); return
        }
        currentPage = findViewById<ViewPager2>(R.id.mPage).currentItem + 1
        pageCount = fragments.size
        refrashTip()
    }

    /**
     * Example: currentPage 1 with pageCount 3 hides the left arrow, shows the right one and
     * displays "1/3"; with pageCount 1 both arrows are hidden.
     */
    private fun refrashTip() {
        findViewById<ImageView>(R.id.leftIv).visibility = if (currentPage == 1) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.rightIv).visibility = if (currentPage == pageCount) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.countTv).text = "${currentPage}/${pageCount}"
    }

    /**
     * Filled from the "isReNew" extra in init and read in borrowing to choose the endpoint.
     */
    var isReNew: Boolean = false

    /**
     * Builds the picker through PickUtils. On selection, the listener writes the label into the
     * given TextView and the item's position into mOrganizationID.
     */
    private fun showOrgPicker(items: ArrayList<String>, textView: TextView) {
        val pv = PickUtils.Builder(this)
            .setTitle("部门")
            .setResourceId(R.layout.picker_organization)
            .setOptionsItems(items)
            .setListener { options1: Int, _, _, _ ->
                textView.text = items[options1]
                // the position in the list is sent as the organization
                mOrganizationID = options1
            }
            .create()
        pv.showPick()
        organizationDialog?.show()
    }
}
