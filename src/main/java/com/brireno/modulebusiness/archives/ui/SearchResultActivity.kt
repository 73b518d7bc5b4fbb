/*
 * Shows paged archive search results for a typed keyword or for a filter object passed in the
 * intent, and lets the user check results and add them to a borrow cart. init reads the extras,
 * wires the adapter callbacks, the search box and the refresh layout, then runs a first search if
 * there is anything to search for. search builds a JSON request from the keyword, the filter
 * fields and pageIndex, posts it, updates the count label and the load-more state, and hands the
 * page to setResultList. carList holds the checked items and feeds both addCar and the select-all
 * icon. pageIndex is shared by the refresh listener and search, so it must be set before search
 * runs.
 */
package com.brireno.modulebusiness.archives.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.db.DBFlagEnum
import com.brireno.modulebase.utils.db.DBUtil
import com.brireno.modulebase.utils.db.data.ArchivesFilterData
import com.brireno.modulebase.utils.db.data.SearchData
import com.brireno.modulebase.view.ClearEditText
import com.brireno.modulebase.view.adapter.BaseRecycleAdapter
import com.brireno.modulebase.view.smart.CustomSmartRefreshLayout
import com.brireno.modulebase.widget.EmojiExcludeFilter
import com.brireno.modulebusiness.R
import com.brireno.modulebusiness.archives.net.BusinessDataManager
import com.brireno.modulebusiness.archives.net.data.CarDetailData
import com.brireno.modulebusiness.archives.net.data.ResponseArchivesModelPage
import com.brireno.modulebusiness.archives.net.data.ResultData
import com.brireno.modulebusiness.archives.net.data.search.SearchResultData
import com.brireno.modulebusiness.archives.ui.activity.ArchivesDetailActivity
import com.brireno.modulebusiness.archives.ui.adapter.CarArchiveAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.RequestBody

class SearchResultActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun startByFilter(context: Context, data: ArchivesFilterData) {
            val intent = Intent(context, SearchResultActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launch(context: Context, key: String) {
            val intent = Intent(context, SearchResultActivity::class.java)
            intent.putExtra("key", key)
            context.startActivity(intent)
        }
    }

    //关键字
    private var keyword = ""

    //当前页码
    private var pageIndex = 1

    //点击查看详情的列表项位置
    private var checkItemPosition = -1

    //筛选条件
    private var data: ArchivesFilterData? = null

    //适配器
    private var adapter: CarArchiveAdapter? = null
    /**
     * Whether the select-all icon shows checked: toggled by the icon, recomputed by
     * refreshSelectAllState and reset after a successful cart add.
     */
    private var allSelected = false
    /**
     * Items the user has checked: filled by the check listener, rebuilt by select-all, sent by
     * addCar and cleared after it succeeds.
     */
    private val carList: ArrayList<CarDetailData> = ArrayList()

    override fun getLayoutID(): Int {
        return R.layout.module_business_search_archives_result
    }

    /** 初始化控件 */
    override fun init() {
        // A missing key becomes empty, so a filter-only launch sends no keyWord field and saves no
        // search history.
        keyword = intent.getStringExtra("key") ?: ""
        data = intent.getParcelableExtra("data")

        adapter = CarArchiveAdapter(this, arrayListOf())
        adapter?.setBorrowMode(true)
        adapter?.setDeleteMode(true)
        adapter?.setCheckListener(object : CarArchiveAdapter.OnItemCheckListener {
            override fun onCheckChanged(
                isSelect: Boolean,
                item: CarDetailData,
                position: Int,
                isChecked: Boolean
            ) {
                // Removal relies on CarDetailData equality to find the matching entry.
                if (isChecked)
                    carList.add(item)
                else
                    carList.remove(item)
                refreshSelectAllState()
            }

        })

        adapter?.setListener1(object :BaseRecycleAdapter.ItemListener<CarDetailData>() {
            override fun onItemClick(position: Int, data: CarDetailData) {
                // The position is kept so onActivityResult can update that row; request code 17
                // must match the check there.
                checkItemPosition = position
                ArchivesDetailActivity.launchForResult(
                    this@SearchResultActivity,
                    data.archTableName?:"",
                    data.archiveId?:"",
                    17
                )
            }
        })

        val searchRv = findViewById<RecyclerView>(R.id.searchRv)
        searchRv.layoutManager = LinearLayoutManager(this)
        searchRv.adapter = adapter

        val searchEv = findViewById<ClearEditText>(R.id.searchEv)
        // Emoji are rejected and input is capped at 20 characters.
        searchEv.filters = arrayOf<InputFilter>(EmojiExcludeFilter(), InputFilter.LengthFilter(20))
        searchEv.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // The trimmed keyword is stored before autoRefresh, whose onRefresh resets
                // pageIndex and calls search with it.
                keyword = searchEv.text.trim().toString()
                findViewById<CustomSmartRefreshLayout>(R.id.searchResultLayout).autoRefresh()
                true
            } else false
        }
        findViewById<CustomSmartRefreshLayout>(R.id.searchResultLayout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageIndex is raised before search, which reads it for the request, to pick
                // finishLoadMore and to append rather than replace.
                pageIndex += 1
                search(keyword)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Going back to page 1 makes the next result replace the list; load-more is
                // re-enabled because search turns it off once the last page is reached.
                pageIndex = 1
                findViewById<CustomSmartRefreshLayout>(R.id.searchResultLayout).setEnableLoadMore(true)
                search(keyword)
            }

        })


        findViewById<TextView>(R.id.searchResultCancelTv).setOnClickListenerWithTrigger {
            finish()
        }

        // With neither a keyword nor a filter, nothing loads until the user searches.
        if (keyword.isNotEmpty() || data != null) {
            search(keyword)
        }

        findViewById<LinearLayout>(R.id.addCarLayout).setOnClickListenerWithTrigger {
            if (carList.isNotEmpty()) {
                addCar()
            } else {
                toast("请选择档案")
            }
        }
        findViewById<ImageView>(R.id.selectAllIv).setOnClickListenerWithTrigger {
            // carList is always cleared first; the items returned by selectAvailable are added
            // only when turning select-all on, so turning it off leaves carList empty.
            carList.clear()
            allSelected = !allSelected
            val list = adapter?.selectAvailable(allSelected) ?: arrayListOf()
            if (allSelected) {
                carList.addAll(list)
            }
            refreshSelectAllState()
        }
    }

    //加入借阅车
    private fun addCar() {
        launch {
            try {
                val body = JsonObject()
                val borrowCarArr = JsonArray()
                // Each checked item becomes one object in the borrowCarDtos array of the request
                // body.
                carList.forEach { item ->
                    val arrJson = JsonObject()
                    arrJson.addProperty("formId", item.formId)
                    arrJson.addProperty("archiveId", item.archiveId)
                    arrJson.addProperty("number", item.number)
                    arrJson.addProperty("sectId", item.sectId)
                    arrJson.addProperty("sectName", item.sectName)
                    arrJson.addProperty("archTypeId", item.archTypeId)
                    arrJson.addProperty("archTypeName", item.archTypeName)
                    arrJson.addProperty("archTableName", item.archTableName)
                    arrJson.addProperty("name", item.name)
                    borrowCarArr.add(arrJson)
                }
                body.add("borrowCarDtos", borrowCarArr)
                val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), body.toString())
                val result: ResultData = BusinessDataManager.getManager(this@SearchResultActivity)
                    .createBorrowCar(BusinessDataManager.getCommonParams(), requestBody)
                // Items are marked isBorrowCar before carList is cleared, since clearing first
                // would leave nothing to mark; the selection and the select-all icon are then
                // reset.
                if (result.resBool) {
                    carList.forEach {
                        it.isBorrowCar = true
                    }
                    adapter?.clearSelection()
                    carList.clear()
                    toast("加入借阅车成功")
                    allSelected = false
                    findViewById<ImageView>(R.id.selectAllIv).setImageResource(R.mipmap.module_business_radio_no_check)
                } else {
                    toast("加入借阅车失败")
                }
            } catch (e: Exception) {
                toast("加入借阅车失败")
            }
        }
    }

    private fun refreshSelectAllState() {
        // Despite the names, totalPage counts the checked items in carList and pageSize counts
        // what the adapter reports as selected. The icon shows checked only when both match and
        // carList is not empty: 3 and 3 gives checked, 0 and 0 gives unchecked.
        val totalPage = carList.size
        val pageSize = adapter?.getSelectedItems()?.size ?: 0
        allSelected = totalPage == pageSize && carList.isNotEmpty()
        if (allSelected)
            findViewById<ImageView>(R.id.selectAllIv).setImageResource(R.mipmap.module_business_radio_check)
        else
            findViewById<ImageView>(R.id.selectAllIv).setImageResource(R.mipmap.module_business_radio_no_check)
    }

    //将搜索结果转换为借阅车数据并刷新列表，第一页时替换原列表
    private fun setResultList(list: List<SearchResultData>?) {
        val carDetailList = ArrayList<CarDetailData>()
        // Results without a _source are skipped, and a null isBorrowCar is taken as false.
        list?.forEach { item ->
            val source = item.rawData?._source
            if (source != null) {
                carDetailList.add(
                    CarDetailData(
                        source.objectid,
                        source.folderId,
                        source.objectid,
                        source.number,
                        source.sectid,
                        source.sectname,
                        source.archtypeid,
                        source.archtypename,
                        source.archTableName,
                        source.name,
                        source.carrier,
                        source.entitynum,
                        isBorrowCar = source.isBorrowCar ?: false
                    )
                )
            }
        }
        adapter?.upDateList(carDetailList, pageIndex == 1)
    }

    fun search(key: String) {
        launch {
            try {
                // The keyboard is hidden on every search, including load-more.
                AppUtils.hideSoftInputFromWindow(this@SearchResultActivity)
                //保存搜索记录
                if (!key.isNullOrEmpty()) {
                    // Deleting before inserting keeps a single history record per keyword when the
                    // same word is searched again.
                    val searchData = SearchData(key, DBFlagEnum.SearchFlag.flagCode)
                    DBUtil.getInstance(this@SearchResultActivity).searchDao()
                        .delete(key, DBFlagEnum.SearchFlag.flagCode)
                    DBUtil.getInstance(this@SearchResultActivity).searchDao().insert(searchData)
                }
                val params = JsonObject()
                if (!key.isNullOrEmpty()) {
                    params.addProperty("keyWord", key)
                }
                if (data != null) {
                    // Each filter field is sent only when it is non-empty; typeName goes out as
                    // sectName, carrierName as carrier and time as duration.
                    if (data!!.name.isNotEmpty()) {
                        params.addProperty("name", data!!.name)
                    }
                    if (data!!.typeName.isNotEmpty()) {
                        params.addProperty("sectName", data!!.typeName)
                    }
                    if (data!!.number.isNotEmpty()) {
                        params.addProperty("number", data!!.number)
                    }
                    var writtenDate = ""
                    // The date placeholder text counts as no date; writtenDate only decides
                    // whether the filter is sent.
                    if (data!!.startTime.isNotEmpty() && data!!.startTime != "年-月-日") {
                        writtenDate = data!!.startTime
                    }
                    if (data!!.endTime.isNotEmpty() && data!!.endTime != "年-月-日") {
                        writtenDate = if (writtenDate.isNullOrEmpty()) {
                            data!!.endTime
                        } else {
                            writtenDate + "," + data!!.endTime
                        }
                    }
                    // The filter is sent only when at least one real date is set, and its value
                    // joins startTime and endTime with a comma; a date left unset is sent empty.
                    if (writtenDate.isNotEmpty()) {
                        params.addProperty("writtendate", (data!!.startTime + "," + data!!.endTime).replace("年-月-日", ""))
                    }
                    if (data!!.carrierName.isNotEmpty()) {
                        params.addProperty("carrier", data!!.carrierName)
                    }
                    if (data!!.time.isNotEmpty()) {
                        params.addProperty("duration", data!!.time)
                    }
                }
                // The page size is fixed at 15 and has to stay in step with the server's pageCount
                // for the last-page check below.
                params.addProperty("pageIndex", pageIndex)
                params.addProperty("pageSize", 15)
                val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params.toString())
                val page: ResponseArchivesModelPage<SearchResultData> = BusinessDataManager.getManager(this@SearchResultActivity)
                    .searchArchData(BusinessDataManager.getCommonParams(), requestBody)
                // The branch is chosen by pageIndex so that the spinner which started this request
                // is the one that stops.
                if (pageIndex == 1) {
                    findViewById<CustomSmartRefreshLayout>(R.id.searchResultLayout).finishRefresh()
                } else {
                    findViewById<CustomSmartRefreshLayout>(R.id.searchResultLayout).finishLoadMore()
                }
                //设置底部展示条数
                val builder = SpannableString("共${page.dataTotal}条数据")
                builder.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    1,
                    page.dataTotal.toString().length + 1,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.countTv).text = builder
                // Load-more is turned off once the current page reaches pageCount: with pageCount
                // 3, it stops after page 3 loads.
                if (page.pageCount <= pageIndex) {
                    findViewById<CustomSmartRefreshLayout>(R.id.searchResultLayout).setEnableLoadMore(false)
                }
                setResultList(page.dataList)
            } catch (e: Exception) {
                // On failure the label shows zero, with the span over the single digit at position
                // 1.
                val builder = SpannableString("共0条数据")
                builder.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.countTv).text = builder
                toast("获取数据失败")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 17 is the request code used in onItemClick. A missing isCar extra counts as false, and
        // the row to update is the one saved in checkItemPosition.
        if (resultCode == Activity.RESULT_OK &&  requestCode == 17) {
            adapter?.updateBorrowCar(checkItemPosition, "search", data?.getBooleanExtra("isCar", false) ?: false)
        }
    }

}
