/*
 * Builds an archives home screen with three sections: borrow records, a horizontal pager of
 * warehouse-car entries and a list of newest entries. Each time the screen resumes it starts three
 * presenter requests at once, and the sections are filled through the ArchivesView callbacks
 * setBorrowData, setCarData and setNewData. Each callback hides its section and shows a "(0)"
 * title on null or empty input, and otherwise shows the section and fills it. The car and
 * new-entry adapters are created on the first non-empty data and reused for later updates. Header,
 * search and title-bar clicks open other screens, and a car action passes through a lazily created
 * BorrowingHelper before the borrowing screen opens.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import module.res.ids.LayoutIds
import module.res.ids.ResDrawable
import module.res.ids.StringIds
import module.res.ids.ViewIds

import com.brireno.modulebase.base.BaseMVPActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebusiness.archives.BorrowingHelper
import com.brireno.modulebusiness.archives.mvp.ArchivesPresenter
import com.brireno.modulebusiness.archives.mvp.ArchivesView
import com.brireno.modulebusiness.archives.net.data.BorrowData
import com.brireno.modulebusiness.archives.net.data.CarDetailData
import com.brireno.modulebusiness.archives.net.data.search.SearchResultData
import com.brireno.modulebusiness.archives.ui.adapter.CarPagerAdapter
import com.brireno.modulebusiness.archives.ui.adapter.SearchResultAdapter

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ArchivesMainActivity : BaseMVPActivity<ArchivesView, ArchivesPresenter>(), View.OnClickListener,
    ArchivesView {

    /**
     * Stays null until the first non-empty car list arrives, and its null check decides whether to
     * build the pager or only push new data.
     */
    private var carAdapter: CarPagerAdapter? = null
    private var newAdapter: SearchResultAdapter? = null
    /**
     * Created on the first car action that passes both checks, then reused for later actions.
     */
    private var borrowingHelper: BorrowingHelper? = null

    override fun getLayoutID() = LayoutIds.activityArchivesMain

    override fun init() {
        super.init()
        findViewById<TitleBar>(ViewIds.titleBar).setOnTitleBarClickListener(object :
            TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

            override fun onRightImageClicked() {
                startActivity(FilterActivity::class.java)
            }
        })
        findViewById<View>(ViewIds.searchLayout).setOnClickListener(this)
        findViewById<TextView>(ViewIds.mCarTv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.mBorrowTv).setOnClickListener(this)
        findViewById<TextView>(ViewIds.mNewTv).setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked view's id, and a null view or an id with no branch does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            ViewIds.mNewTv -> { // 最新入档：查看所有
                startActivity(NewActivity::class.java)
            }

            ViewIds.mCarTv -> { // 库房车：查看所有
                startActivity(CarActivity::class.java)
            }

            ViewIds.searchLayout -> {
                SearchActivity.start(this)
            }

            ViewIds.filterView -> {
                startActivity(FilterActivity::class.java)
            }

            ViewIds.mBorrowTv -> {
                startActivity(BorrowActivity::class.java)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The three requests run concurrently through async, and the awaits only wait for all of
        // them to finish, because the returned values are never read here. Fetching in onResume
        // rather than once in init means returning from the detail, borrow or filter screens shows
        // fresh data.
        launch {
            val value1 = async { mPresenter?.getMyBorrowList() }
            val value2 = async { mPresenter?.getCarList() }
            val value3 = async { mPresenter?.getNewList() }
            value1.await()
            value2.await()
            value3.await()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setBorrowData(borrowList: List<BorrowData>?) {
        // On empty data the header's "view all" link is made INVISIBLE rather than GONE, so it
        // keeps its space, and the title gets a zero count, for example title text plus " (0)".
        if (borrowList.isNullOrEmpty()) { // 如果借阅列表为空
            findViewById<LinearLayout>(ViewIds.mBorrowLl).visibility = View.GONE
            findViewById<TextView>(ViewIds.mBorrowTv).visibility = View.INVISIBLE //无记录不显示“查看所有”
            findViewById<TextView>(ViewIds.borrowTitleTv).text = "${resources.getText(StringIds.borrowTitle)} (0)"
        } else { //有借阅记录
            findViewById<LinearLayout>(ViewIds.mBorrowLl).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.mBorrowTv).visibility = View.VISIBLE
            // Resetting the title without a count replaces any "(0)" left by an earlier empty
            // result.
            findViewById<TextView>(ViewIds.borrowTitleTv).text = resources.getText(StringIds.borrowTitle)
            showBorrowItems(borrowList)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setCarData(carList: List<CarDetailData>?) {
        if (carList.isNullOrEmpty()) { // 如果车信息列表为空
            findViewById<ViewPager>(ViewIds.mCarPager).visibility = View.GONE
            findViewById<TextView>(ViewIds.mCarTv).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.carTitleTv).text = "${resources.getText(StringIds.carTitle)} (0)"
        } else {
            findViewById<ViewPager>(ViewIds.mCarPager).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.mCarTv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.carTitleTv).text = resources.getText(StringIds.carTitle)
            // The first non-empty list builds the pager, and later lists only replace the adapter
            // data.
            if (carAdapter == null) {
                setupCarPager(carList)
            } else {
                carAdapter?.setData(carList)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setNewData(newList: List<SearchResultData>?) {
        if (newList.isNullOrEmpty()) { // 如果最新入库列表为空
            findViewById<RecyclerView>(ViewIds.mNewRv).visibility = View.GONE
            findViewById<TextView>(ViewIds.mNewTv).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.newTitleTv).text = "${resources.getText(StringIds.newTitle)} (0)"
        } else { // 有最新入库记录
            findViewById<RecyclerView>(ViewIds.mNewRv).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.mNewTv).visibility = View.VISIBLE
            // setupNewList decides itself whether to create the adapter or update it.
            setupNewList(newList)
            findViewById<TextView>(ViewIds.newTitleTv).text = resources.getText(StringIds.newTitle)
        }
    }

    /**
     * Shows at most two records: the first uses the itemBorrowFirst layout, the second uses
     * itemBorrowSecond, and any further records are not shown. The list must be non-empty, since
     * index 0 is read unconditionally, and setBorrowData only calls this after its empty check.
     * Clearing the container first stops rows from piling up when the data is reloaded on each
     * resume.
     */
    private fun showBorrowItems(borrowList: List<BorrowData>) {
        findViewById<LinearLayout>(ViewIds.mBorrowLl).removeAllViews()
        // Inflating with attachToRoot false applies the container's layout params while leaving
        // the view to be added explicitly below.
        val view1 = LayoutInflater.from(this).inflate(LayoutIds.itemBorrowFirst, findViewById<LinearLayout>(
            ViewIds.mBorrowLl), false)
        bindBorrowItem(view1, borrowList[0])
        findViewById<LinearLayout>(ViewIds.mBorrowLl).addView(view1)
        if (borrowList.size > 1) {
            val view2 = LayoutInflater.from(this).inflate(LayoutIds.itemBorrowSecond, findViewById<LinearLayout>(
                ViewIds.mBorrowLl), false)
            bindBorrowItem(view2, borrowList[1])
            findViewById<LinearLayout>(ViewIds.mBorrowLl).addView(view2)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindBorrowItem(view: View, borrowBean: BorrowData) {
        val tvName = view.findViewById<TextView>(ViewIds.titleTv2)
        val tvArchType = view.findViewById<TextView>(ViewIds.typeTv)
        val tvCarrier = view.findViewById<TextView>(ViewIds.typeTv2)
        val tvStartTime = view.findViewById<TextView>(ViewIds.useTv)
        val tvReturnTime = view.findViewById<TextView>(ViewIds.returnTv)
        val ivState = view.findViewById<ImageView>(ViewIds.statusIv2)
        val tvTime = view.findViewById<TextView>(ViewIds.remainderTimeTv)
        val llItem = view.findViewById<RelativeLayout>(ViewIds.itemRl)
        tvName.text = borrowBean.name

        // The archive type and carrier views are hidden when their value is null or empty, instead
        // of showing blank text.
        setTextOrHide(borrowBean.archTypeName, tvArchType)
        setTextOrHide(borrowBean.carrier, tvCarrier)

        // “借阅审核中”“借阅失败”“待领用”状态下领用时间和归还时间都不显示
        val state = borrowBean.borrowStatus
        // In these three states the item has not been collected, so both time labels show "--"
        // instead of a formatted time.
        val skipStartAndReturn = state == "借阅审核中" || state == "借阅失败" || state == "待领用"
        val startTime = if (skipStartAndReturn) "--" else TimeFomateUtils.stringToString(borrowBean.startUseTime)
        val returnTime =  if (skipStartAndReturn) "--" else TimeFomateUtils.stringToString(borrowBean.returnTime)

        tvStartTime.text = resources.getString(StringIds.useTimeLabel) + startTime
        tvReturnTime.text = resources.getString(StringIds.returnTimeLabel) + returnTime
        // The remaining-time label appears only for "借阅中", and a null return time is passed on as
        // an empty string.
        if (state == "借阅中") {
            tvTime.visibility = View.VISIBLE
            tvTime.text = "余" + TimeFomateUtils.getDayHourAndMinute(borrowBean.returnTime ?: "")
        } else {
            tvTime.visibility = View.GONE
        }
        ivState.visibility = View.VISIBLE
        // A null state becomes "" and falls through to else, which hides the icon. The icon is set
        // VISIBLE beforehand so that only the else branch leaves it hidden.
        when (state ?: "") {
            "借阅中" -> {
                ivState.setImageResource(ResDrawable.statusBorrowing)
            }
            "已归还" -> {
                ivState.setImageResource(ResDrawable.statusReturned)
            }
            "已超期" -> {
                ivState.setImageResource(ResDrawable.statusOverdue)
            }
            "已续借" -> {
                ivState.setImageResource(ResDrawable.statusRenewed)
            }
            "借阅审核中" -> {
                ivState.setImageResource(ResDrawable.statusReviewing)
            }
            "借阅失败" -> {
                ivState.setImageResource(ResDrawable.statusFailed)
            }
            "待领用" -> {
                ivState.setImageResource(ResDrawable.statusToCollect)
            }
            else -> {
                ivState.visibility = View.GONE
            }
        }

        // Tapping the row opens the archive detail, with null table name or id passed as "".
        llItem.setOnClickListenerWithTrigger {
            ArchivesDetailActivity.launch(
                this,
                borrowBean.archTableName ?: "",
                borrowBean.archiveId ?: ""
            )
        }
    }

    /**
     * Repeats the caller's null check, so a direct call with an existing adapter only updates the
     * data.
     */
    private fun setupCarPager(list: List<CarDetailData>) {
        if (carAdapter == null) {
            carAdapter = CarPagerAdapter(this, list)
            carAdapter?.setListener(object : CarPagerAdapter.OnCarActionListener {
                // The checks run in order: a missing number blocks first, then canBorrow false,
                // and only then is the helper asked to check. Inside its callback a one-item list
                // is built from this entry, and an empty or null result shows a prompt instead of
                // opening the borrowing screen.
                override fun onCarAction(position: Int, data: CarDetailData, canBorrow: Boolean) {
                    if (data.number.isNullOrEmpty()) {
                        toast("该档案数据有误，无法发起借阅，请联系系统管理员")
                        return
                    }
                    if (!canBorrow) {
                        toast("该档案未上架或者实体可借为0，不能借阅")
                        return
                    }
                    if (borrowingHelper == null) {
                        borrowingHelper = BorrowingHelper(this@ArchivesMainActivity)
                    }
                    borrowingHelper?.checkBorrow {
                        val items = borrowingHelper?.buildBorrowList(arrayListOf(data))
                        if (items.isNullOrEmpty()) {
                            toast("请选择档案")
                        } else {
                            BorrowingActivity.launch(this@ArchivesMainActivity, items)
                        }
                    }
                }
            })
            findViewById<ViewPager>(ViewIds.mCarPager).apply {
                // ViewPager takes this margin between pages in pixels, so the gap varies in dp
                // across screen densities.
                pageMargin = 30
                adapter = carAdapter
            }
        } else {
            carAdapter?.setData(list)
        }
    }

    /**
     * Follows the same create-once, update-afterwards pattern as setupCarPager, keeping one
     * adapter and one listener for the RecyclerView.
     */
    private fun setupNewList(list: List<SearchResultData>) {
        if (newAdapter == null) {
            newAdapter = SearchResultAdapter(this, list)
            newAdapter?.setListener1(object : BaseRecycleAdapter.ItemListener<SearchResultData>() {
                override fun onItemClick(position: Int, data: SearchResultData) {
                    // Items whose rawData or _source is null ignore the click, and a null objectid
                    // is passed as "".
                    data.rawData?._source?.let {
                        ArchivesDetailActivity.launch(
                                this@ArchivesMainActivity,
                                it.archTableName,
                                it.objectid ?: ""
                        )
                    }
                }
            })
            findViewById<RecyclerView>(ViewIds.mNewRv).apply {
                layoutManager = LinearLayoutManager(this@ArchivesMainActivity)
                adapter = newAdapter
            }
        } else {
            newAdapter?.upDateList(list, true)
        }
    }

    override fun setStatusBar() {
        // The status bar is made transparent over drawerLayout, and light mode is set for its
        // icons.
        StatusBarUtils.setTransparentForDrawerLayout(this, findViewById(ViewIds.drawerLayout))
        StatusBarUtils.setLightMode(this)
    }

    override fun getPresenter(): ArchivesPresenter {
        return ArchivesPresenter(this, this)
    }

    /**
     * Null and empty text both hide the view, and any other value makes it visible with that text.
     */
    private fun setTextOrHide(source: String?, targetView: TextView) {
        if (source.isNullOrEmpty()) {
            targetView.visibility = View.GONE
        } else {
            targetView.visibility = View.VISIBLE
            targetView.text = source
        }
    }

}
