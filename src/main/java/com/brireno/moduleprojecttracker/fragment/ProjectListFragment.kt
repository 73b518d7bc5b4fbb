/*
 * Shows projects grouped by organisation and lets the user filter them by status or search them by
 * name. loadProjectList fetches the projects, and convertData filters them by permission, adds
 * them up into one CityBean per orgcode with that organisation's parent/child project list, and
 * stores the result in CityCache. refreshCityList then fills the city list and the project grid.
 * City taps, the status popup, keyboard search and clearing the search box all read the shared
 * stastusIndex and statusArr, so one status filter applies to every path. Coroutines run on
 * MainScope, heavy work switches to Dispatchers.IO, and onDestroyView cancels whatever is still
 * pending.
 */
package com.brireno.moduleprojecttracker.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.brireno.moduleprojecttracker.R
import app.util.CityCache
import app.util.PinyinInitials
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.adapter.ItemsCityAdapter
import com.brireno.moduleprojecttracker.adapter.ItemsProjectAdapter2
import com.brireno.moduleprojecttracker.dialog.CategoryPopup
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean
import kotlinx.android.synthetic.main.fragment_project_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * The fragment is its own CoroutineScope, so every bare launch in it runs on MainScope's
 * main-thread context and can touch views once withContext(Dispatchers.IO) returns.
 */
class ProjectListFragment : BaseFragment(), CoroutineScope {

    /**
     * Callback for the host: onProjectSelected is forwarded from both the normal and the search
     * grid, and onFilterReset fires when resetTv is tapped.
     */
    interface OnItemSelectedListener {
        fun onProjectSelected(project: ProjectBean)
        fun onFilterReset()
    }

    private val coroutineScope = MainScope()
    private lateinit var cityAdapter: ItemsCityAdapter
    private lateinit var projectAdapter: ItemsProjectAdapter2
    /**
     * Created on the first non-empty search only and then reused, so the search grid's layout
     * manager is set up once.
     */
    private var souSuoProjectAdapter: ItemsProjectAdapter2? = null
    /**
     * Snapshot of CityCache.projectMap taken in refreshCityList; it stays null until the first
     * refresh, so city taps before that do not update the project grid.
     */
    private var projectMap: HashMap<String, MutableList<ProjectBean>>? = null
    /**
     * Filled in initView; its indexes match the popup's indexes, and index 0 stands for no status
     * filter.
     */
    private val statusArr = ArrayList<String>()
    private var itemSelectedListener: OnItemSelectedListener? = null

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    /**
     * Index of the status chosen in the popup; 0 is turned into an empty history string everywhere
     * it is read.
     */
    private var stastusIndex = 0


    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener) {
        itemSelectedListener = onItemSelectedListener
    }

    /**
     * A non-empty keyword shows the search grid over the city view; an empty one hides it together
     * with the empty-state text and only filters the city list by status.
     */
    private fun updateLeftData(keyword: String, history: String) {
        if (keyword.isNotEmpty()) {
            searchRv.visibility = View.VISIBLE
            // 走搜索逻辑
            showSelectedCity(keyword, history)
        } else {
            searchRv.visibility = View.GONE
            emptyTv.visibility = View.GONE
            // 走城市逻辑
            cityAdapter.filterByStatus(history)
        }
    }


    /**
     * Builds the search adapter lazily, then filters the cached projects off the main thread and
     * shows emptyTv if nothing remains.
     */
    private fun showSelectedCity(keyword: String, history: String) {
        if (null == souSuoProjectAdapter) {
            souSuoProjectAdapter = ItemsProjectAdapter2(requireContext())
            souSuoProjectAdapter!!.setOnItemSelectedListener(object :
                ItemsProjectAdapter2.OnItemSelectedListener {
                override fun onItemSelected(projectBean: ProjectBean) {
                    itemSelectedListener?.onProjectSelected(projectBean)
                }
            })
            searchRv.adapter = souSuoProjectAdapter
            // Items whose view type is 0 take all three spans, and every other item takes one, so
            // three of those fit in a row.
            var layoutManager = GridLayoutManager(requireContext(), 3)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (souSuoProjectAdapter!!.getItemViewType(position) == 0) {
                        layoutManager.spanCount
                    } else {
                        1
                    }
                }
            }
            searchRv.layoutManager = layoutManager
        }

        launch {
            var filteredList = ArrayList<ProjectBean>()
            try {
                withContext(Dispatchers.IO) {
                    // 根据搜索值和历史记录的值在原数据进行过滤
                    val map = CityCache.projectMap
                    // Each list is already sorted by convertData so that children follow their
                    // parent, because a level-2 item's projcode was overwritten with its
                    // parentCode. A matching level-1 item sets currentKey, and the level-2 items
                    // after it are kept only if their parentCode equals currentKey. Children are
                    // matched through their parent's name, not their own.
                    map?.values?.forEach { value ->
                        var currentKey = ""
                        for (it in value) {
                            if (it.level == "2") {
                                if (it.parentCode == currentKey) {
                                    // An empty history keeps every child of a matching parent;
                                    // otherwise only children whose status equals history are
                                    // kept.
                                    if (!history.isNullOrEmpty()) {
                                        if (it.status == history) {
                                            filteredList.add(it)
                                        }
                                    } else {
                                        filteredList.add(it)
                                    }
                                }
                            } else {
                                if (it.projname.contains(keyword)) {
                                    filteredList.add(it)
                                    currentKey = it.projcode
                                }
                            }
                        }
                    }
                    // Drops parents with no child right after them. Example: [P1, P1-child, P2]
                    // with P2 last loses P2, and [P3, P4, P4-child] loses P3 because the next
                    // item's parentCode is not P3.
                    val toRemove = mutableListOf<ProjectBean>()
                    for ((index, item) in filteredList.withIndex()) {
                        if (item.level == "1") {
                            if (index != filteredList.size - 1) {
                                if (filteredList[index + 1].parentCode != item.projcode) {
                                    toRemove.add(item)
                                }
                            } else {
                                toRemove.add(item)
                            }
                        }
                    }
                    filteredList.removeAll(toRemove)
                }
                // The adapter is filled back on the main thread; the empty check runs after a 300
                // ms pause and asks the adapter what it displays.
                souSuoProjectAdapter?.setData(filteredList)
                // 添加短暂延迟
                delay(300)

                if (souSuoProjectAdapter?.getDisplayedProjects()
                        ?.isNullOrEmpty() == true
                ) {
                    emptyTv.visibility = View.VISIBLE
                } else {
                    emptyTv.visibility = View.GONE
                }
            } catch (e: Exception) {
                // 搜索失败时不做处理
            }

        }
    }

    /**
     * True when orgName contains any of the four listed substrings; convertData leaves such
     * projects out.
     */
    private fun isSpecialRegion(orgName: String): Boolean {
        // 判断是否总部或上海或济南等公司
        return orgName.contains(("总部")) || orgName.contains("上海") || orgName.contains("济南") || orgName.contains(
            "其他"
        )
    }

    /**
     * The permission flag is read once on the calling thread before the coroutine starts, and the
     * same value is reused for every project.
     */
    private fun convertData(it: List<ProjectBean>?) {
        val topPermission = AuthUtils.isTopPermission()
        launch {

            val map = HashMap<String, CityBean>()
            val projectMap = HashMap<String, MutableList<ProjectBean>>()
            withContext(Dispatchers.IO) {
                it?.forEach { projectBean ->
                    if (projectBean.level == "2") {
                        // This rewrite changes the caller's ProjectBean objects. After it,
                        // children share their parent's projcode and keep their own code in
                        // proStageCode, which the sorting and pruning below depend on.
                        projectBean.proStageCode = projectBean.projcode//如果是二级项目，则将其projcode复制给proStageCode
                        //projcode用于和父级对应找到父亲
                        projectBean.projcode = projectBean.parentCode ?: projectBean.projcode
                    }

                    // 判断orgCode是否存在和是否属于特殊公司名称
                    val isPermission = if (projectBean.orgcode.isNullOrEmpty() || isSpecialRegion(
                            projectBean.orgname
                        )
                    ) {
                        // A missing orgcode or a special-region name hides the project whatever
                        // the permissions are, so the orgcode!! calls below are only reached with
                        // a non-empty code.
                        false
                    } else {
                        // Level-1 projects pass without a permission check, while every other
                        // level needs top permission, permission for the city orgcode or
                        // permission for proStageCode.
                        if (projectBean.level != "1") {
                            // 判断是否存在二级权限
                            if (topPermission || AuthUtils.hasCityPermission(projectBean.orgcode) || AuthUtils.hasProjectPermission(
                                    projectBean.proStageCode
                                )
                            ) {
                                true
                            } else {
                                false
                            }
                        } else {
                            // 一级项目直接显示
                            true
                        }
                    }


                    // 排除指定项目
                    val hasPermission =  if (projectBean.parentCode == "FCCDGS001PJ050" || projectBean.projcode == "FCCDGS001PJ050") {
                        false
                    } else {
                         isPermission
                    }

                    if (hasPermission) {
                        // Later projects of a known orgcode add their yesterday amount and houses
                        // to the existing CityBean, treating nulls as 0, and increase
                        // projectCount. The coordinates are taken from the first project that has
                        // both lat and lng.
                        if (map.containsKey(projectBean.orgcode!!)) {
                            val cityBean = map[projectBean.orgcode!!]
                            cityBean?.apply {
                                signamount = signamount + (projectBean.yesterdaysignamount ?: 0.0)
                                projectCount += 1
                                signhouses += (projectBean.yesterdaysignhouses ?: 0)
                                if (lat == null || lng == null) {
                                    lat = projectBean.lat
                                    lng = projectBean.lng
                                }
                                val list = if (projectMap.containsKey(orgcode)) {
                                    projectMap[orgcode]!!
                                } else {
                                    ArrayList<ProjectBean>()
                                }
                                list.add(projectBean)
                            }
                        } else {
                            // The first project of an orgcode creates both the CityBean and that
                            // organisation's list in projectMap, so the two maps always share the
                            // same keys.
                            val cityBean = CityBean(
                                projectBean.orgcode!!,
                                projectBean.orgname,
                                projectBean.city ?: "",
                                projectBean.data_date,
                                projectBean.lng,
                                projectBean.lat,
                                projectBean.yesterdaysignamount ?: 0.0,
                                projectBean.yesterdaysignhouses ?: 0,
                                1
                            )
                            val list = ArrayList<ProjectBean>()
                            list.add(projectBean)
                            map[projectBean.orgcode!!] = cityBean
                            projectMap[cityBean.orgcode] = list
                        }
                    }

                }
                val cityList = ArrayList<CityBean>()
                cityList.addAll(map.values)

                // Cities are ordered by the first two characters of PinyinInitials' initials for
                // orgname, falling back to the whole name when the result is shorter. Any name
                // containing 重庆 is compared as "cq" instead.
                if (cityList.size > 1) {
                    // 如果城市列表有多个城市，进行拼音排序
                    cityList.sortWith { city1, city2 ->
                        val string1 = PinyinInitials.getInstance().initials(city1.orgname)
                        val string3: String
                        if (string1.length > 1) {
                            string3 = string1.substring(0, 2)
                        } else {
                            string3 = city1.orgname
                        }
                        val string2 = PinyinInitials.getInstance().initials(city2.orgname)
                        val string4: String
                        if (string2.length > 1) {
                            string4 = string2.substring(0, 2)
                        } else {
                            string4 = city2.orgname
                        }
                        val comparableString3 = if (city1.orgname.contains("重庆")) "cq" else string3
                        val comparableString4 = if (city2.orgname.contains("重庆")) "cq" else string4
                        comparableString3.compareTo(comparableString4)
                    }
                }
                for (list in projectMap.values) {
                    // Sorting by projcode and then by level puts each parent ("1") right before
                    // its children ("2"), since the children now carry the parent's projcode.
                    list.sortWith(compareBy({ it.projcode }, { it.level }))
                    val toRemove = mutableListOf<ProjectBean>()
                    for ((index, item) in list.withIndex()) {
                        if (item.level == "1") {
                            if (index != list.size - 1) {
                                if (list[index + 1].parentCode != item.projcode) {
                                    toRemove.add(item)
                                }
                            } else {
                                toRemove.add(item)
                            }
                        }
                    }
                    list.removeAll(toRemove)
                }

                // The filter first builds a separate list of cities that have no level-2 project
                // left, and those cities are then removed from cityList.
                for (city in cityList.filter { city ->
                    val projectList = projectMap[city.orgcode]
                    val hasLevel2 = projectList?.any { it.level == "2" } ?: false
                    !hasLevel2
                }) {
                    cityList.remove(city)
                }
                // cityList is stored while still on the IO dispatcher; the two maps are stored
                // after returning to the main thread, and only then is refreshCityList called.
                CityCache.cityList = cityList

            }
            CityCache.cityMap = map
            CityCache.projectMap = projectMap

            refreshCityList()
        }

    }

    /**
     * The fetch runs in the fragment scope; data is converted only when the response code equals
     * "0000", and any exception is caught and passed to L.i as text.
     */
    private fun loadProjectList() {
        launch {
            try {
                val projectsModel =
                    TrackerDataManager.getInstance(requireContext()).proList()
                if (projectsModel.code == "0000") {
                    convertData(projectsModel.body)
                }
            } catch (e: Exception) {
                L.i(e.toString())
            }
        }
    }

    /**
     * Public so the host can redraw from CityCache without a new fetch. With one city the city
     * list is hidden, and the grid starts with the first city's projects in sorted order.
     */
    fun refreshCityList() {
        projectMap = CityCache.projectMap
        val cityList = CityCache.cityList
        if (cityList != null && cityList.isNotEmpty()) {
            cityAdapter.setData(cityList)
            if (cityList.size == 1) {
                cityRv.visibility = View.GONE
            }
            // An empty or missing project map shows the empty-state text instead of filling the
            // grid.
            if (projectMap?.isNullOrEmpty() == false && cityList.size > 0) {
                projectAdapter.setData(projectMap!![cityList[0].orgcode])
            } else {
                emptyTv.visibility = View.VISIBLE
            }
        } else {
            cityRv.visibility = View.GONE
            emptyTv.visibility = View.VISIBLE
        }
    }

    companion object Factory {

        /**
         * The flag travels in the arguments Bundle; initView reads it to decide whether the status
         * selector is shown.
         */
        fun newInstance(showFilter: Boolean): ProjectListFragment {
            val listFragment = ProjectListFragment()
            val bundle = Bundle()
            bundle.putBoolean("showFilter", showFilter)
            listFragment.arguments = bundle
            return listFragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_project_list
    }


    override fun initView() {

        // Top padding equal to the status bar height keeps the title row below the status bar.
        titleRl.setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)
        // Falls back to true only when the fragment has no arguments; a Bundle without the key
        // yields false.
        val showFilter = arguments?.getBoolean("showFilter") ?: true
        statusTv.visibility = if (showFilter) View.VISIBLE else View.GONE
        resetTv.setOnClickListenerWithTrigger {
            itemSelectedListener?.onFilterReset()
        }
        cityAdapter = ItemsCityAdapter(requireContext())
        cityAdapter.setOnItemSelectedListener(object : ItemsCityAdapter.CitySelectionListener {
            override fun onCitySelected(cityBean: CityBean) {
                // A city tap uses the status currently chosen in the popup, so switching cities
                // keeps the filter.
                val history = if (stastusIndex == 0) {
                    ""
                } else {
                    statusArr[stastusIndex]
                }
                if (projectMap != null) {
                    projectAdapter.updateData(projectMap!![cityBean.orgcode], history)
                }
                contentLt.visibility = View.VISIBLE
                emptyTv.visibility = View.GONE
            }

            // Cancelling the city selection hides the content area and shows the empty-state text.
            override fun onCancel() {
                contentLt.visibility = View.GONE
                emptyTv.visibility = View.VISIBLE
            }

        })

        cityRv.adapter = cityAdapter
        cityRv.layoutManager = LinearLayoutManager(requireContext())


        projectAdapter = ItemsProjectAdapter2(requireContext())
        projectAdapter.setOnItemSelectedListener(object :
            ItemsProjectAdapter2.OnItemSelectedListener {
            override fun onItemSelected(projectBean: ProjectBean) {
                itemSelectedListener?.onProjectSelected(projectBean)
            }
        })
        projectRv.adapter = projectAdapter
        // Uses the same span rule as the search grid: view type 0 fills the row, and other items
        // take one of the three columns.
        var layoutManager = GridLayoutManager(requireContext(), 3)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (projectAdapter.getItemViewType(position) == 0) {
                    layoutManager.spanCount
                } else {
                    1
                }
            }
        }
        projectRv.layoutManager = layoutManager


        // The order matters: popup index 0 is this "all" entry and means no filter, and the other
        // labels are passed on unchanged as the status value.
        statusArr.add("全部")
        statusArr.add("拿地未开工")
        statusArr.add("在建在售")
        statusArr.add("全部交付")

        //状态筛选
        statusTv.setOnClickListenerWithTrigger {
            val mCategory = CategoryPopup(requireActivity(), statusArr, stastusIndex)
            mCategory.setListener(object : CategoryAdapter.CategoryItemSelectedListener {
                override fun onItemSelected(index: Int) {
                    // The index is stored before filtering so that later city taps and searches
                    // use it. The current search text is re-applied, so a pending search is
                    // refiltered as well.
                    stastusIndex = index
                    val keyword = searchEt.text.toString().trim()
                    val history = if (index == 0) {
                        ""
                    } else {
                        statusArr[index]
                    }
                    statusTv.text = if (index == 0) {
                        "全部状态"
                    } else {
                        history
                    }
                    updateLeftData(keyword, history)
                }
            })
            mCategory.toggle(it)
        }
        searchEt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action triggers a search; other actions return false
                // and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 处理搜索逻辑
                    val keyword = searchEt.text.toString().trim()
                    // A search from the keyboard keeps the status chosen in the popup.
                    val history = if (stastusIndex == 0) "" else statusArr[stastusIndex]
                    updateLeftData(keyword, history)
                    return true
                }
                return false
            }
        })

        // 搜索文本变化监听器
        searchEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Typing alone does not search; only clearing the box to empty, without trimming,
                // hides the search grid and refilters the city list with the current status.
                val keyword = searchEt.text.toString()
                if (keyword.isEmpty()) {
                    val history = if (stastusIndex == 0) {
                        ""
                    } else {
                        statusArr[stastusIndex]
                    }
                    updateLeftData("", history)
                }
            }
        })

        // 显示数据

        loadProjectList()
    }

    override fun onDestroyView() {
        // Cancels only the children, so the scope stays usable if the view is created again;
        // pending loads and searches stop before their views are gone.
        coroutineScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }
}
