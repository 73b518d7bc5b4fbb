/*
 * Shows projects grouped by city. It fetches the project list, filters and groups it by orgcode
 * off the main thread, stores the result in CityCache, and then fills a city list and a project
 * grid from that cache. Picking a city swaps the grid to that city's projects. The status popup
 * and the search box either filter through the city adapter or run a keyword search over all
 * cached projects into a separate grid. Picking a project either returns a result or opens the
 * detail screen, depending on intent extras, and onDestroy clears CityCache and cancels every
 * pending coroutine.
 */
package com.brireno.moduleprojecttracker.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.adapter.ItemsCityAdapter
import com.brireno.moduleprojecttracker.adapter.ItemsProjectAdapter2
import com.brireno.moduleprojecttracker.dialog.CategoryPopup
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean
import app.util.CityCache
import kotlinx.android.synthetic.main.activity_tracker_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating to MainScope makes every launch here run on the main thread until cancel() in
 * onDestroy stops them.
 */
class TrackerHomeActivityDeprecated : BaseActivity(), CoroutineScope by MainScope() {
    companion object{
        @JvmStatic
        fun start(context:Context){
            val estr = SharePreHelper.getInstance().getTextData("proStageCode")
            // A saved value with a comma skips this screen entirely. For "A,B", "A" goes where
            // other calls pass proStageCode and "B" where they pass projcode.
            if(estr.isNotEmpty() && estr.contains(",")){
                val list = estr.split(",")
                ProjectDetailActivityDeprecated.start(context, list[0], list[1])
            }else {
                val intent = Intent(context, TrackerHomeActivityDeprecated::class.java)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Grouping runs on Dispatchers.Default and fills a city map and a project map keyed by
     * orgcode. The results are published to CityCache on the main thread before refresh() reads
     * them.
     */
    private fun convertData(list: List<ProjectBean>?) {
        // Read once on the calling thread, so every item in one pass is judged against the same
        // permission state.
        val isTopPermission = AuthUtils.isTopPermission()
        launch {
            val cityMap = HashMap<String, CityBean>()
            val projMap = HashMap<String, MutableList<ProjectBean>>()
            withContext(Dispatchers.Default) {
                list?.forEach {
                    // Child items are rewritten in place: the stage code moves to proStageCode and
                    // projcode becomes the parent's code. For example, projcode "P1-01" with
                    // parentCode "P1" becomes proStageCode "P1-01" and projcode "P1", so the child
                    // later sorts right after its parent.
                    if (it.level == "2") {
                        it.proStageCode = it.projcode
                        it.projcode = it.parentCode ?: it.projcode
                    }

                    // An item is kept only if it has an orgcode and a non-special orgname. Top
                    // permission then keeps everything, level "1" parents always pass, and other
                    // items need permission on their proStageCode.
                    val isAlow = when {
                        !it.orgcode.isNullOrEmpty() && !isSpecialOrg(it.orgname) -> {
                            when {
                                isTopPermission -> true
                                it.level == "1" -> {
                                    true //父项目 进入筛选
                                }
                                else -> AuthUtils.hasProjectPermission(it.proStageCode)
                            }
                        }
                        else -> false
                    }

                    // The orgcode is non-empty here because isAlow is false otherwise, so the !!
                    // below cannot fail.
                    if (isAlow) {
                        val key = it.orgcode!!
                        if (cityMap.containsKey(key)) {
                            val matchCity = cityMap[key]
                            matchCity?.let { m ->
                                m.signamount += it.yesterdaysignamount ?: 0.0
                                m.projectCount += 1
                                m.signhouses += it.yesterdaysignhouses ?: 0
                                // Coordinates come from the current project whenever either one is
                                // still missing, even if that project's values are null too.
                                if (m.lat == null || m.lng == null) {
                                    m.lat = it.lat
                                    m.lng = it.lng
                                }
                                val projectBeanList = projMap[m.orgcode] ?: mutableListOf()
                                projectBeanList.add(it)
                            }
                        } else {
                            // The first kept project of an org creates its city with a
                            // projectCount of 1 and that project's own amounts.
                            val mCity = CityBean(
                                key,
                                it.orgname,
                                it.city ?: "",
                                it.data_date,
                                it.lng,
                                it.lat,
                                it.yesterdaysignamount ?: 0.0,
                                it.yesterdaysignhouses ?: 0,
                                1
                            )
                            val proList = mutableListOf(it)
                            cityMap[key] = mCity
                            projMap[mCity.orgcode] = proList
                        }
                    }
                }
                //城市
                val cityBeans = cityMap.values.toMutableList()
                if (cityBeans.size > 1) {
                    cityBeans.sortWith(CityNameComparator())
                }
                //项目
                projMap.forEach { entry ->
                    val projectBeans = entry.value
                    // Sorting by projcode and then level places each level "1" parent directly
                    // before the children rewritten to share its projcode.
                    projectBeans?.sortWith(compareBy(ProjectCodeSelector, ProjectLevelSelector))
                    // 先找出需要删除的元素
                    val filterIndex = ArrayList<ProjectBean>()
                    // A level "1" item is dropped when it is last, or when the next item's
                    // parentCode is not its projcode. For [P1, child of P1, P2], P2 is dropped and
                    // P1 stays.
                    projectBeans.forEachIndexed { index, projectBean ->
                        if (projectBean.level == "1") {
                            if (index != projectBeans.size - 1 //最后一个元素
                                && projectBeans[index + 1].parentCode != projectBean.projcode //前后两个项目编码一致 不去重
                            ) filterIndex.add(projectBean)
                            else if (index == projectBeans.size - 1) filterIndex.add(projectBean)
                        }
                    }
                    // 删除没有子项目的父项目
                    projectBeans.removeAll(filterIndex)
                }
                // 全部的子项目都无权限，该城市也移除
                cityBeans.removeAll { city -> projMap[city.orgcode]?.any { it.level == "2" }?.not() ?: true }

                // Only cityList is set on the background thread; the two maps are assigned on the
                // main thread below.
                CityCache.cityList = cityBeans
            }

            CityCache.apply {
                this.cityMap = cityMap
                projectMap = projMap
            }
            // Must run after the CityCache assignments, because refresh reads projectMap and
            // cityList from there.
            refresh()
        }
    }

    private var autoFinish = false
    private var chooseMode = false


    /**
     * Substring match against four fixed literals; an org whose name contains any of them is never
     * shown.
     */
    private fun isSpecialOrg(orgname: String): Boolean {
        return orgname.contains("总部")
                || orgname.contains("上海")
                || orgname.contains("济南")
                || orgname.contains("其他")
    }

    private fun getProjectList() {
        launch {
            try {
                val proModel = TrackerDataManager.getInstance(this@TrackerHomeActivityDeprecated).proList()
                // Only code "0000" leads to grouping. Other codes leave the screen unchanged, and
                // thrown exceptions are only logged.
                if (proModel.code == "0000") {
                    convertData(proModel.body)
                }
            } catch (e: Exception) {
                L.i(e.toString())
            }
        }
    }

    private fun setupViews() {
        cityAdapter = ItemsCityAdapter(this).apply {
            setOnItemSelectedListener(object : ItemsCityAdapter.CitySelectionListener {
                override fun onCitySelected(cityBean: CityBean) {
                    // Index 0 maps to "", which means no status filter.
                    val statusName = if (selectedStatusIndex == 0) "" else statusNames[selectedStatusIndex]
                    // If the loaded map has no entry for this city, the grid keeps whatever it
                    // showed before.
                    if (projectBeans?.containsKey(cityBean.orgcode) == true) {
                        projectAdapter.updateData(projectBeans!![cityBean.orgcode], statusName)
                    }
                }

                override fun onCancel() {
                }
            })
        }
        cityRv.adapter = cityAdapter
        cityRv.layoutManager = LinearLayoutManager(this)

        projectAdapter = ItemsProjectAdapter2(this).apply {
            setOnItemSelectedListener(object : ItemsProjectAdapter2.OnItemSelectedListener {
                override fun onItemSelected(projectBean: ProjectBean) {
                    // chooseMode is checked before autoFinish, so with both set the caller gets
                    // the full set of extras; with neither set, the detail screen opens.
                    when {
                        chooseMode -> {
                            val intent = Intent()
                            intent.putExtra("orgcode", projectBean.orgcode ?: "")
                            intent.putExtra("orgname", projectBean.orgname ?: "")
                            intent.putExtra("proStageCode", projectBean.proStageCode ?: "")
                            intent.putExtra("projshortname", projectBean.projshortname ?: "")
                            intent.putExtra("projname", projectBean.projname ?: "")
                            intent.putExtra("projCode", projectBean.projcode)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        autoFinish -> {
                            val intent = Intent()
                            intent.putExtra("proStageCode", projectBean.proStageCode ?: "")
                            intent.putExtra("projCode", projectBean.projcode)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        else -> ProjectDetailActivityDeprecated.start(
                            this@TrackerHomeActivityDeprecated,
                            projectBean.proStageCode ?: "",
                            projectBean.projcode
                        )
                    }
                }
            })
        }
        projectRv.adapter = projectAdapter

        val layoutManager = GridLayoutManager(this, 3)
        // Items of view type 0 take all three spans as a header row, and every other item takes
        // one third of a row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val itemViewType = projectAdapter.getItemViewType(position)
                return if (itemViewType == 0) {
                    layoutManager.spanCount//水平布局的头部占满一行
                } else {
                    1
                }
            }
        }
        projectRv.layoutManager = layoutManager

        // The order here fixes the indices that selectedStatusIndex and the popup use; entry 0
        // stands for all statuses.
        statusNames.apply {
            add("全部")
            add("筹备")
            add("在建")
            add("竣工")
            add("交付")
            add("结案")
            add("在售")
        }
        statusTv.setOnClickListenerWithTrigger {

            // The popup opens on the current index. A pick stores the new index, relabels statusTv
            // and reapplies the filter with the current search text.
            CategoryPopup(this, statusNames, selectedStatusIndex).apply {
                setListener(object : CategoryAdapter.CategoryItemSelectedListener {
                    override fun onItemSelected(index: Int) {
                        selectedStatusIndex = index
                        val key = searchEt.text.toString().trim()
                        val statusName = if (index == 0) "" else statusNames[index]
                        statusTv.text = if (index == 0) "全部状态" else statusName
                        applySearchFilter(key, statusName)
                    }

                })
            }.toggle(it)
        }

        // Only the IME search action runs the search and returns true to consume the event; other
        // actions fall through.
        searchEt.setOnEditorActionListener { it, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val key = searchEt.text.toString().trim()
                val statusName = if (selectedStatusIndex == 0) "" else statusNames[selectedStatusIndex]
                applySearchFilter(key, statusName)
                true
            } else false
        }
        searchEt.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
                // Clearing the box restores the city-based view without needing the search action.
                if (searchEt.text.toString().isEmpty()) {
                    val statusName = if (selectedStatusIndex == 0) "" else statusNames[selectedStatusIndex]
                    applySearchFilter("", statusName)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        getProjectList()

    }

    /**
     * An empty or null key hides the search grid and empty label and lets the city adapter filter
     * by status; any other key shows the search grid and searches all projects.
     */
    private fun applySearchFilter(key: String?, statusName: String) {
        if (key.isNullOrEmpty()) {
            searchRv.isVisible = false
            emptyTv.isVisible = false
            cityAdapter.filterByStatus(statusName)
        } else {
            searchRv.isVisible = true
            searchFromAll(key, statusName)
        }
    }

    private fun searchFromAll(keyword: String, statusName: String) {
        // Built lazily on the first search. Its picks always open the detail screen, ignoring
        // chooseMode and autoFinish.
        if (searchAdapter == null) {
            searchAdapter = ItemsProjectAdapter2(this).apply {
                setOnItemSelectedListener(object : ItemsProjectAdapter2.OnItemSelectedListener {
                    override fun onItemSelected(projectBean: ProjectBean) {
                        ProjectDetailActivityDeprecated.start(
                            this@TrackerHomeActivityDeprecated,
                            projectBean.proStageCode ?: "",
                            projectBean.projcode
                        )
                    }
                })
            }
            searchRv.adapter = searchAdapter
            val layoutManager = GridLayoutManager(this, 3)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val itemViewType = searchAdapter!!.getItemViewType(position)
                    return if (itemViewType == 0) {
                        layoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
            searchRv.layoutManager = layoutManager
        }
        launch {
            try {
                val arrayList = withContext(Dispatchers.Default) {
                    val arrayList = ArrayList<ProjectBean>()
                    CityCache.projectMap?.forEach { entry ->
                        val list = entry.value
                        // Reset for each city, so a child only matches a parent found earlier in
                        // the same sorted list.
                        var parentCode = ""
                        list.forEach {
                            // A parent whose projname contains the keyword is added and
                            // remembered. Its following children are added when the status filter
                            // is empty or equals their status. With keyword "East", parent "East
                            // Park" and its children in status "" are all kept.
                            if (it.level == "2") {
                                if (it.parentCode == parentCode && !(statusName != null && statusName.isNotEmpty() && it.status != statusName)
                                ){
                                    arrayList.add(it)
                                }
                            } else if (it.projname.contains(keyword)) {
                                parentCode = it.projcode
                                arrayList.add(it)
                            }
                        }
                    }
                    // 先找出需要删除的元素
                    val filterIndex = ArrayList<ProjectBean>()
                    // Matched parents whose children were all filtered out are removed by the same
                    // rule used during grouping.
                    arrayList.forEachIndexed { index, projectBean ->
                        if (projectBean.level == "1") {
                            if (index != arrayList.size - 1 //最后一个元素
                                && arrayList[index + 1].parentCode != projectBean.projcode
                            ) filterIndex.add(projectBean)
                            else if (index == arrayList.size - 1) filterIndex.add(projectBean)
                        }
                    }
                    // 删除筛选出来的父项目
                    arrayList.removeAll(filterIndex)
                    arrayList
                }
                searchAdapter?.setData(arrayList)
                // The empty label follows what the adapter reports as displayed after a 300 ms
                // wait, not the size of arrayList.
                delay(300)
                val isEmpty = searchAdapter?.getDisplayedProjects()?.isEmpty() == true
                emptyTv.isVisible =  isEmpty
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Created in setupViews, so it must not be touched before init has run.
     */
    private lateinit var cityAdapter: ItemsCityAdapter
    private lateinit var projectAdapter: ItemsProjectAdapter2
    private val statusNames = mutableListOf<String>()
    /**
     * Index into statusNames; 0 means no status filter.
     */
    private var selectedStatusIndex = 0

    override fun getLayoutID(): Int {
        return R.layout.activity_tracker_home
    }

    override fun init() {
        // Both flags are read before setupViews, whose project click listener checks them.
        autoFinish = intent.getBooleanExtra("autoFinish", false)
        chooseMode = intent.getBooleanExtra("isChooseMode", false)

        closeTv.setOnClickListenerWithTrigger {
            finish()
        }
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the shared cache here means another screen reading CityCache after this one is
        // destroyed finds it empty.
        CityCache.clear()
        cancel()
    }


    /**
     * Same map object as CityCache.projectMap; it stays null until the first refresh, so city
     * picks before loading do nothing.
     */
    private var projectBeans: HashMap<String, MutableList<ProjectBean>>? = null
    /**
     * With no cities, the list is hidden and the empty label is shown. Otherwise, a single city
     * also hides the list, and the grid starts on the first city in sorted order.
     */
    fun refresh() {
        projectBeans = CityCache.projectMap
        val mList = CityCache.cityList
        if (mList.isNullOrEmpty()) {
            cityRv.isVisible = false
            emptyTv.isVisible = true
        } else {
            cityAdapter.setData(mList)
            if (mList.size == 1) {

                cityRv.isVisible = false
            }
            if (projectBeans.isNullOrEmpty() || mList.size <= 0) {
                emptyTv.isVisible = true
            } else {
                projectAdapter.setData(projectBeans!![mList[0].orgcode])
            }
        }
    }

    /**
     * Null until the first search with a non-empty key.
     */
    private var searchAdapter: ItemsProjectAdapter2? = null
}
