/*
 * Shows one project's details: a header with title, stage subtitle, trade mode label and status
 * badge, a collapsible milestone panel, and tabbed fragments for the stage's data. Opening the
 * screen reads the project code from the intent, builds the tabs, then requests the project's
 * stage list; the first stage fills the header and all fragments. Each stage shown in the header
 * triggers a status request, whose milestones are grouped into indicator tabs that switch the step
 * row. A separate project list request aggregates projects per organisation into a cache, which
 * backs the project picker dialog opened from the title.
 */
package com.brireno.moduleprojecttracker.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.ItemsProjectAdapter
import com.brireno.moduleprojecttracker.adapter.ProjectProgressAdapter
import com.brireno.moduleprojecttracker.dialog.ProjectListDialog
import com.brireno.moduleprojecttracker.dialog.ProjectProgressDialog
import com.brireno.moduleprojecttracker.fragment.ProjectDetailChannelFragment
import com.brireno.moduleprojecttracker.fragment.ProjectDetailFeeFragment
import com.brireno.moduleprojecttracker.fragment.ProjectDetailSignFragment
import com.brireno.moduleprojecttracker.fragment.ProjectDetailSummaryFragment
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProStatusBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean
import com.brireno.moduleprojecttracker.net.data.ProjectDetailBean
import com.brireno.moduleprojecttracker.utils.TrackerCache
import kotlinx.android.synthetic.main.tracker_activity_project_detail.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own CoroutineScope, so every bare launch in this class runs on the main-thread scope
 * below and is cancelled together with it.
 */
class ProjectDetailActivity : BaseActivity(), CoroutineScope {

    /**
     * Lives exactly as long as the activity; onDestroy cancels it, which stops any launched
     * request whose result would otherwise touch destroyed views.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    companion object {

        /**
         * The status extra is written only when non-empty, so intentStatus stays null otherwise
         * and the header falls back to the status in the stage data.
         */
        fun start(context: Context, projcode: String, projectName: String, status: String? = null) {
            val intent = Intent(context, ProjectDetailActivity::class.java)
            intent.putExtra("projcode", projcode)
            intent.putExtra("projectName", projectName)
            if (!status.isNullOrEmpty()) intent.putExtra("status", status)
            context.startActivity(intent)
        }
    }

    private var projectCode: String = ""
    private var intentStatus: String? = null
    /**
     * Lets the offset listener restyle the title bar only when the state actually changes, not on
     * every scroll pixel.
     */
    private var appBarState = 0 // 0展开，1收起 2中间状态
    /**
     * Tracks whether the milestone panel is shown; toggleStepPanel is the only method here that
     * flips it.
     */
    var isOpen = false
    /**
     * Indicator tab the sliding underline sits under; null until moveIndicator first runs, which
     * toggleStepPanel uses to decide whether to place the underline on the first tab.
     */
    private var selectedIndicatorView: View? = null
    /**
     * Stage list from the last stage request; the subtitle dialog reads it to list stages and to
     * pick the one tapped.
     */
    private var projectDetailBeans: List<ProjectDetailBean>? = null

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * setIntent must come before init, because init reads its extras from the activity's current
     * intent; the whole screen is then rebuilt for the new project.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        init()
    }

    override fun getLayoutID(): Int = R.layout.tracker_activity_project_detail

    override fun setStatusBar() {
        StatusBarUtils.setTransparentForDrawerLayout(
            this,
            findViewById(R.id.drawerLayout)
        )
    }

    /**
     * Order matters here: setupTabs creates the lateinit fragments before any request is made,
     * since onProjectDetailLoaded calls setData on them and would throw if they were still
     * uninitialised.
     */
    override fun init() {
        projectCode = intent?.getStringExtra("projcode").orEmpty()
        val projectName = intent?.getStringExtra("projectName").orEmpty()
        intentStatus = intent?.getStringExtra("status")
        title_bar_title_tv.text = projectName
        // mutate() gives each view its own drawable copy, so setting alpha 60 does not change
        // other views sharing the same background resource.
        subTitleTv.background.mutate().alpha = 60
        labelTv.background.mutate().alpha = 60
        indicatorView.background.mutate().alpha = 60
        stepContentLt.background.mutate().alpha = 60
        // The milestone panel starts collapsed, matching isOpen being false.
        stepLt.visibility = View.GONE

        title_bar_left_iv.setOnClickListener {
            finish()
        }
        title_bar_title_tv.setOnClickListener {
            val cityMap = TrackerCache.getCityMap()
            // With no cached city map the list is fetched first, with refreshMap true so the
            // dialog opens once the cache is filled; otherwise the dialog opens at once.
            if (cityMap.isNullOrEmpty()) {
                loadProjectList(true)
            } else {
                showProjectList()
            }
        }
        subTitleTv.setOnClickListener {
            val stages = mutableListOf<String>()
            // Each stage is labelled by its stage name, else the project name, else an empty
            // string, so the dialog rows line up one-to-one with projectDetailBeans.
            projectDetailBeans?.forEach { stages.add(it.stageName ?: it.projname ?: "") }
            ProjectProgressDialog(this).apply {
                setOnItemClickListener(object : ProjectProgressAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // Guards the index against a stage list that is null or has been replaced
                        // by a shorter one since the dialog was built.
                        if ((projectDetailBeans?.size ?: 0) > position) {
                            updateHeader(projectDetailBeans!![position])
                        }
                    }
                })
            }.setStages(stages)
        }
        stepTv.setOnClickListener {
            toggleStepPanel()
        }
        setupTabs()

        // verticalOffset is 0 when fully expanded and reaches minus totalScrollRange when fully
        // collapsed; only full expansion uses the light-on-transparent style, both other states
        // use the dark-on-white one.
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                if (appBarState != 0) {
                    appBarState = 0
                    updateTitleBarStyle(true)
                }
            } else if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                if (appBarState != 1) {
                    appBarState = 1
                    updateTitleBarStyle(false)
                }
            } else {
                if (appBarState != 2) {
                    appBarState = 2
                    updateTitleBarStyle(false)
                }
            }
        })

        if (!projectCode.isNullOrEmpty()) {
            // With no token the project list is also fetched, with refreshMap false, so the city
            // and project cache is filled without opening the dialog.
            if (TrackerDataManager.getInstance(this).token.isNullOrEmpty()) {
                loadProjectList(false)
                loadStageList(projectCode)
            } else {
                loadStageList(projectCode)
            }
        } else {
            // Without a project code no request is made and the tab strip stays hidden.
            tabLt.visibility = View.GONE
            tabDivideView.visibility = View.GONE
        }
    }

    private lateinit var summaryFragment: ProjectDetailSummaryFragment
    private lateinit var signFragment: ProjectDetailSignFragment
    private lateinit var feeFragment: ProjectDetailFeeFragment
    private lateinit var channelFragment: ProjectDetailChannelFragment

    /**
     * With signVisible false the sign page and its title are both left out, so tab positions shift
     * down by one after the first page.
     */
    private fun setupTabs(signVisible: Boolean = true) {
        summaryFragment = ProjectDetailSummaryFragment.newInstance(projectCode)
        signFragment = ProjectDetailSignFragment()
        feeFragment = ProjectDetailFeeFragment()
        channelFragment = ProjectDetailChannelFragment()
        val fragments = ArrayList<Fragment>()
        fragments.add(summaryFragment)
        if (signVisible) fragments.add(signFragment)
        fragments.add(feeFragment)
        fragments.add(channelFragment)

        tabLt.setupWithViewPager(contentVp)
        contentVp.adapter = FragmentViewPagerAdapter(fragments, supportFragmentManager)
        val tabTitles = if (signVisible) {
            arrayOf("项目信息", "签约", "费用", "渠道风控")
        } else {
            arrayOf("项目信息", "费用", "渠道风控")
        }
        // Keeps every page in memory, so setData calls made before a page is scrolled to are not
        // lost by the pager destroying it.
        contentVp.offscreenPageLimit = tabTitles.size
        // Titles are set by index after the adapter is attached, replacing whatever titles the
        // tabs got from it.
        for (i in tabTitles.indices) {
            tabLt.getTabAt(i)?.text = tabTitles[i]
        }
        tabLt.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position
                // Any tab other than the first hides the stage subtitle, since only the first page
                // shows stage-specific data.
                if (position == 1 || position == 2 || position == 3) {
                    subTitleTv.visibility = View.GONE
                } else {
                    subTitleTv.visibility = View.VISIBLE
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Called only from the app bar offset listener, on each change between expanded, collapsed and
     * intermediate states.
     */
    private fun updateTitleBarStyle(expand: Boolean) {
        if (expand) {
            titleBarLt.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent))
            title_bar_title_tv.setTextColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.white
                )
            )
            subTitleTv.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            subTitleTv.setBackgroundResource(R.drawable.tracker_bg_project_detail_title_label)
            title_bar_left_iv.setImageResource(R.mipmap.tracker_ic_back_white)
            // setBackgroundResource above installs a fresh drawable, so the 60 alpha has to be
            // applied again here.
            subTitleTv.background.mutate().alpha = 60
            title_bar_title_tv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.tracker_ic_more_down,
                0
            )
            subTitleTv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.tracker_ic_more_down,
                0
            )
        } else {
            titleBarLt.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white))
            title_bar_title_tv.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.tracker_color_333333
                )
            )
            subTitleTv.setTextColor(ContextCompat.getColor(this, R.color.tracker_color_333333))
            subTitleTv.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.transparent
                )
            )
            title_bar_left_iv.setImageResource(R.mipmap.tracker_ic_back_black)
            title_bar_title_tv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.tracker_ic_more_arrow_down2,
                0
            )
            subTitleTv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.tracker_ic_more_arrow_down2,
                0
            )
        }
    }

    /**
     * Fetches all projects and hands them to convertData; any response code other than "0000" and
     * any exception are dropped, leaving the cache unchanged and no dialog shown.
     */
    private fun loadProjectList(refreshMap: Boolean) {
        launch {
            try {
                val model = TrackerDataManager.getInstance(this@ProjectDetailActivity).proList(
                    TrackerDataManager.getRequestBody("{}")
                )
                if (model.code == "0000") {
                    convertData(model.body, refreshMap)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Requests the stages of one project; only a "0000" response reaches onProjectDetailLoaded,
     * and a failure leaves the header as init set it.
     */
    private fun loadStageList(projCode: String) {
        val json = JsonObject()
        json.addProperty("projCode", projCode)
        // The subscription is handed to addDisposable so it is tied to the activity's other
        // subscriptions.
        TrackerDataManager.getInstance(this).proStageList(TrackerDataManager.getRequestBody(json.toString()))
            .compose(RxSchedulers.compose())
            .subscribeWith(object : ResponseCallBack<ResponseModel<List<ProjectDetailBean>>>() {
                override fun success(data: ResponseModel<List<ProjectDetailBean>>) {
                    if (data.code == "0000") {
                        onProjectDetailLoaded(data.body)
                    }
                }

                override fun failure(code: Int, message: String) {
                }
            })
            .also { addDisposable(it) }
    }

    /**
     * Fetches milestone statuses for a project and groups them by their zutuan value; each group
     * becomes one indicator tab.
     */
    private fun loadProStatus(projectCode: String?) {
        launch {
            try {
                val json = JsonObject()
                json.addProperty("projCode", projectCode)
                val model = TrackerDataManager.getInstance(this@ProjectDetailActivity).proStatus(
                    TrackerDataManager.getRequestBody(json.toString())
                )
                if (model.code == "0000") {
                    val dataMap = HashMap<String, List<ProStatusBean>>()
                    // The grouping runs off the main thread; renderIndicators then runs back on
                    // the main scope after withContext returns.
                    withContext(Dispatchers.IO) {
                        model.body?.forEach {
                            val zutuan = it.zutuan
                            if (dataMap.containsKey(zutuan)) {
                                val list = dataMap[zutuan] as MutableList<ProStatusBean>
                                list.add(it)
                                // A group is reordered when it reaches exactly seven entries; for
                                // example, a group receiving its seventh status is rearranged into
                                // the fixed milestone order, while a group of six keeps server
                                // order.
                                if (list.size == 7) {
                                    dataMap[zutuan] = sortStepsByOrder(list)
                                } else {
                                    dataMap[zutuan] = list
                                }
                            } else {
                                val list = ArrayList<ProStatusBean>()
                                list.add(it)
                                dataMap[zutuan] = list
                            }
                        }
                    }
                    renderIndicators(dataMap)
                }
            } catch (e: Exception) {

            }
        }
    }

    /**
     * The first stage drives everything on load: title, tab visibility, header and all four
     * fragments; an empty or null list hides the subtitle and tabs and clears the summary page.
     */
    private fun onProjectDetailLoaded(projectDetailBeans: List<ProjectDetailBean>?) {
        this.projectDetailBeans = projectDetailBeans
        if (!projectDetailBeans.isNullOrEmpty()) {
            projectDetailBeans[0].let { first ->
                if (projectDetailBeans.size > 0) {
                    subTitleTv.visibility = View.VISIBLE
                }
                title_bar_title_tv.text = first.parentname
                // Tabs are hidden when the trade mode is missing or equals the one fixed value
                // checked here; the header label is still set by updateHeader.
                if (first.trademode.isNullOrEmpty() || first.trademode == "不操盘") {
                    tabLt.visibility = View.GONE
                    tabDivideView.visibility = View.GONE
                }
                summaryFragment.setData(first)
                // updateHeader also starts the status request for this stage, so loading stages
                // always leads to a milestone request when the list is non-empty.
                updateHeader(first)
                signFragment.setData(first)
                feeFragment.setData(first)
                channelFragment.setData(first)
            }
        } else {
            subTitleTv.visibility = View.GONE
            tabLt.visibility = View.GONE
            tabDivideView.visibility = View.GONE
            summaryFragment.setData(null)
        }
    }

    /**
     * True when the organisation name contains any of four fixed substrings; such projects are
     * left out of the city aggregation.
     */
    private fun isExcludedRegion(orgName: String): Boolean {
        return orgName.contains("总部") || orgName.contains("上海") || orgName.contains("济南") || orgName.contains(
            "其他"
        )
    }

    /**
     * Aggregates projects per organisation code into CityBean entries, summing yesterday's sign
     * amount and houses and counting projects; for example two projects of one org with amounts
     * 1.5 and 2.0 give signamount 3.5 and projectCount 2.
     */
    private fun convertData(projects: List<ProjectBean>?, refreshMap: Boolean) {
        var totalSignAmount = 0.0
        var totalSignHouses = 0
        val isTopPermission = AuthUtils.isTopPermission()
        launch {
            val cityMap = HashMap<String, CityBean>()
            val projectMap = HashMap<String, MutableList<ProjectBean>>()
            withContext(Dispatchers.Default) {
                projects?.forEach { project ->
                    val orgCode = project.orgcode
                    // A project counts only with a non-empty org code, a non-excluded org name,
                    // and either top permission or permission for that city.
                    if (!orgCode.isNullOrEmpty() && !isExcludedRegion(project.orgname)) {
                        if (isTopPermission || AuthUtils.hasCityPermission(orgCode)) {
                            if (cityMap.containsKey(orgCode)) {
                                cityMap[orgCode]?.let {
                                    it.signamount += project.yesterdaysignamount ?: 0.0
                                    it.projectCount += 1
                                    it.signhouses += project.yesterdaysignhouses ?: 0
                                    // Coordinates are copied from a later project while either is
                                    // still null on the city.
                                    if (it.lat == null || it.lng == null) {
                                        it.lat = project.lat
                                        it.lng = project.lng
                                    }
                                    val projectList =
                                        if (projectMap.containsKey(it.orgcode)) {
                                            projectMap[it.orgcode]!!
                                        } else {
                                            mutableListOf()
                                        }
                                    projectList.add(project)
                                }
                            } else {
                                // The first project of an org creates its city with a project
                                // count of 1 and starts its project list.
                                val city = CityBean(
                                    orgCode, project.orgname, project.city ?: "",
                                    project.data_date, project.lng, project.lat,
                                    project.yesterdaysignamount ?: 0.0,
                                    project.yesterdaysignhouses ?: 0, 1
                                )
                                val projectList = mutableListOf<ProjectBean>()
                                projectList.add(project)
                                cityMap[orgCode] = city
                                projectMap[city.orgcode] = projectList
                            }
                            totalSignAmount += project.yesterdaysignamount ?: 0.0
                            totalSignHouses += project.yesterdaysignhouses ?: 0
                        }
                    }
                }
                // The city list is sorted only when it has more than one entry, then cached in
                // that order.
                val list = ArrayList(cityMap.values)
                if (list.size > 1) {
                    Collections.sort(list, CityNameComparator())
                }
                TrackerCache.saveCities(list)
            }
            // The maps are cached on the main scope after the background work returns, and only
            // then is the dialog opened if requested.
            TrackerCache.saveCityMap(cityMap)
            TrackerCache.saveProjectMap(projectMap)
            if (refreshMap) {
                showProjectList()
            }
        }
    }

    /**
     * Dims the previously selected tab to 0.8, brightens the new one, then slides the underline to
     * it; duration 0 jumps there with no visible motion.
     */
    private fun moveIndicator(selectedView: View,duration:Long = 300) {
        selectedIndicatorView?.alpha = 0.8f
        selectedView.alpha = 1.0f
        selectedIndicatorView = selectedView
        // Centres the underline under the tab; for example indicatorLt.x 20, tab x 100, tab width
        // 80 and underline width 40 give 20 + 100 + 20 = 140.
        val targetX = indicatorLt.x + selectedView.x + (selectedView.width - indicatorView.width) / 2
        val animator = ObjectAnimator.ofFloat(indicatorView, "translationX", indicatorView.x, targetX)
        animator.duration = duration
        animator.start()
    }

    /**
     * Picking a project restarts this activity for it and finishes the current instance, so only
     * one detail screen stays in the stack.
     */
    private fun showProjectList() {
        ProjectListDialog(this).apply {
            setOnProjectClickListener(object : ItemsProjectAdapter.OnProjectClickListener {
                override fun onProjectClick(projectBean: ProjectBean) {
                    start(this@ProjectDetailActivity, projectBean.projcode, projectBean.projname)
                    finish()
                }
            })
        }.show()
    }

    /**
     * Maps a single numeral character 1 through 10; anything else returns 10000000, so
     * unrecognised keys sort after all numbered ones.
     */
    private fun chineseNumeralToInt(chineseNumeral: String): Int {
        return when (chineseNumeral) {
            "一" -> 1
            "二" -> 2
            "三" -> 3
            "四" -> 4
            "五" -> 5
            "六" -> 6
            "七" -> 7
            "八" -> 8
            "九" -> 9
            "十" -> 10
            else -> 10000000
        }
    }

    /**
     * Builds one indicator tab per group and shows the first group's steps immediately; the first
     * tab is brightened but selectedIndicatorView stays null until a tap or toggleStepPanel places
     * the underline.
     */
    private fun renderIndicators(dataMap: HashMap<String, List<ProStatusBean>>) {
        var index = 0
        // An empty map hides the step row and underline; the loop below then adds no tabs.
        if (dataMap.isNullOrEmpty()) {
            stepContentLt.visibility = View.INVISIBLE
            indicatorView.visibility = View.INVISIBLE
        } else {
            stepContentLt.visibility = View.VISIBLE
            indicatorView.visibility = View.VISIBLE
            indicatorLt.removeAllViews()
        }
        val list = ArrayList<String>()
        dataMap.keys.forEach {
            list.add(it)
        }
        if (list.size > 1) {
            // Keys are ordered by their first character as a numeral, so a key starting with the
            // numeral for two sorts after one starting with the numeral for one.
            Collections.sort(list
            ) { o1, o2 ->
                val i1 = chineseNumeralToInt(o1.substring(0, 1))
                val i2 = chineseNumeralToInt(o2.substring(0, 1))
                i1 - i2
            }
        }
        list.forEach { key ->
            val indicator = LayoutInflater.from(this)
                .inflate(R.layout.tracker_project_progress_indicator_item_layout, null) as TextView
            indicator.alpha = 0.8f
            indicator.text = key
            // Tapping a tab moves the underline and redraws the step row from that group's list.
            indicator.setOnClickListener {
                moveIndicator(it)
                val currentList = dataMap[key]
                renderStepList(currentList)
            }
            indicatorLt.addView(indicator)
            if (index == 0) {
                indicator.alpha = 1.0f
                val currentList = dataMap[key]
                renderStepList(currentList)
            }
            index++
        }
    }

    /**
     * Opening the panel switches the header background and arrow icon and, on first open, places
     * the underline under the first tab.
     */
    private fun toggleStepPanel() {
        if (isOpen) {
            isOpen = false
            headerLt.setBackgroundResource(R.mipmap.tracker_bg_header_close)
            stepLt.visibility = View.GONE
            stepTv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.tracker_ic_more_arrow_down_white,
                0
            )
        } else {
            isOpen = true
            stepLt.visibility = View.VISIBLE
            headerLt.setBackgroundResource(R.mipmap.tracker_bg_header_open)
            stepTv.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.tracker_ic_more_arrow_up_white,
                0
            )
            // Placing is delayed by 100 ms so the panel, just made visible, has been laid out and
            // the tab positions and widths used by moveIndicator are no longer zero.
            if (selectedIndicatorView == null && indicatorLt.childCount > 0) {
                indicatorView.visibility = View.VISIBLE
                stepTv.postDelayed({
                    val firstView = indicatorLt.getChildAt(0)
                    moveIndicator(firstView,0)
                }, 100)
            }
        }
    }

    /**
     * Only a list of exactly seven is reordered; a step whose name without brackets matches one of
     * seven fixed milestone names is written to that name's fixed slot, and unmatched steps keep
     * their original slot.
     */
    private fun sortStepsByOrder(steps: List<ProStatusBean>): List<ProStatusBean> {
        if (steps.size == 7) {
            val sortedSteps = ArrayList<ProStatusBean>()
            // The copy is filled first so every slot already holds a value before the matches
            // overwrite them by index.
            sortedSteps.addAll(steps)
            steps.forEach {
                when (stripBracketSuffix(it.name)) {
                    "规划方案报审通过" -> {
                        sortedSteps[0] = it
                    }

                    "正式开工" -> {
                        sortedSteps[1] = it
                    }

                    "示范区开放" -> {
                        sortedSteps[2] = it
                    }

                    "首次开盘" -> {
                        sortedSteps[3] = it
                    }

                    "主体结构工程封顶" -> {
                        sortedSteps[4] = it
                    }

                    "竣工备案" -> {
                        sortedSteps[5] = it
                    }

                    "集中交付" -> {
                        sortedSteps[6] = it
                    }

                }
            }
            return sortedSteps
        }
        return steps
    }

    /**
     * Removes the first bracketed segment, ASCII parentheses checked before full-width ones; for
     * example "Step(2)" becomes "Step", and a name with no bracket pair is returned unchanged.
     */
    private fun stripBracketSuffix(name: String): String {
        if (name.contains("(") && name.contains(")")) {
            val substring = name.substring(name.indexOf("("), name.indexOf(")") + 1)
            return name.replace(substring, "")
        }
        if (name.contains("（") && name.contains("）")) {
            val substring = name.substring(name.indexOf("（"), name.indexOf("）") + 1)
            return name.replace(substring, "")
        }
        return name
    }

    /**
     * Draws the step row: steps with an actual date are done and drawn with solid lines, the first
     * step without one is highlighted as current, and every step after it gets dashed lines.
     */
    private fun renderStepList(steps: List<ProStatusBean>?) {
        stepContentLt.removeAllViews()
        if (!steps.isNullOrEmpty()) {
            var currentStepIndex = 0
            // currentStepIndex becomes 1 once the current step has been found, which is what
            // switches later steps to dashed lines.
            steps.forEachIndexed { index, status ->
                if (index == 0) {
                    // 第一个圆点
                    val view = LayoutInflater.from(this)
                        .inflate(R.layout.tracker_project_progress_start_layout, null)
                    val indexTv = view.findViewById<TextView>(R.id.indexTv)
                    val nameTv = view.findViewById<TextView>(R.id.nameTv)
                    val dateTv = view.findViewById<TextView>(R.id.dateTv)
                    val line = view.findViewById<View>(R.id.line)
                    indexTv.text = (index + 1).toString()
                    nameTv.text = stripBracketSuffix(status.name)
                    // A missing actual date marks the first step as current, so its outgoing line
                    // is dashed and every following step is drawn as upcoming.
                    if (status.actualdate == null) {
                        // 计划节点
                        dateTv.text = formatDate(status.plandate)
                        indexTv.setTextColor(Color.parseColor("#ffffff"))
                        indexTv.setBackgroundResource(R.mipmap.tracker_ic_step_checked)
                        nameTv.alpha = 1.0f
                        dateTv.alpha = 1.0f
                        line.setBackgroundResource(R.drawable.tracker_project_step_dash_line)
                        currentStepIndex = 1
                    } else {
                        // 实际节点
                        dateTv.text = formatDate(status.actualdate)
                        line.setBackgroundColor(Color.parseColor("#ffffff"))
                    }
                    // Zero width with weight 1 gives every step an equal share of the row's width.
                    view.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    // A single-step list takes this first branch, since index 0 is checked before
                    // the last index, so it uses the start layout.
                    stepContentLt.addView(view)
                } else if (index == steps.size - 1) {
                    // 最后一个圆点
                    val view = LayoutInflater.from(this)
                        .inflate(R.layout.tracker_project_progress_end_layout, null)
                    val indexTv = view.findViewById<TextView>(R.id.indexTv)
                    val nameTv = view.findViewById<TextView>(R.id.nameTv)
                    val dateTv = view.findViewById<TextView>(R.id.dateTv)
                    val line = view.findViewById<View>(R.id.line)
                    indexTv.text = (index + 1).toString()
                    // The end layout has only an incoming line, dashed when a current step
                    // appeared earlier.
                    if (currentStepIndex != 0) {
                        // 虚线
                        line.setBackgroundResource(R.drawable.tracker_project_step_dash_line)
                    } else {
                        // If all earlier steps are done and this one has no actual date, the last
                        // step itself is highlighted as current with a solid incoming line.
                        if (status.actualdate == null) {
                            line.setBackgroundColor(Color.parseColor("#ffffff"))
                            indexTv.setTextColor(Color.parseColor("#ffffff"))
                            indexTv.setBackgroundResource(R.mipmap.tracker_ic_step_checked)
                            nameTv.alpha = 1.0f
                            dateTv.alpha = 1.0f
                        }
                    }
                    // Each step shows its actual date when present, otherwise its planned date.
                    if (status.actualdate == null) {
                        // 计划节点
                        dateTv.text = formatDate(status.plandate)
                    } else {
                        // 实际节点
                        dateTv.text = formatDate(status.actualdate)
                    }
                    indexTv.text = (index + 1).toString()
                    nameTv.text = stripBracketSuffix(status.name)
                    view.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    stepContentLt.addView(view)
                } else {
                    // 中间圆点
                    val view = LayoutInflater.from(this)
                        .inflate(R.layout.tracker_project_progress_middle_layout, null)
                    val indexTv = view.findViewById<TextView>(R.id.indexTv)
                    val nameTv = view.findViewById<TextView>(R.id.nameTv)
                    val dateTv = view.findViewById<TextView>(R.id.dateTv)
                    val leftLine = view.findViewById<View>(R.id.leftLine)
                    val rightLine = view.findViewById<View>(R.id.rightLine)
                    // A middle step after the current one gets dashed lines on both sides.
                    if (currentStepIndex != 0) {
                        // 虚线
                        leftLine.setBackgroundResource(R.drawable.tracker_project_step_dash_line)
                        rightLine.setBackgroundResource(R.drawable.tracker_project_step_dash_line)
                    } else {
                        // The first middle step without an actual date becomes current: solid line
                        // in, dashed line out, highlighted index and full-opacity texts.
                        if (status.actualdate == null) {
                            // 计划节点
                            leftLine.setBackgroundColor(Color.parseColor("#ffffff"))
                            rightLine.setBackgroundResource(R.drawable.tracker_project_step_dash_line)
                            nameTv.alpha = 1.0f
                            dateTv.alpha = 1.0f
                            indexTv.setTextColor(Color.parseColor("#ffffff"))
                            indexTv.setBackgroundResource(R.mipmap.tracker_ic_step_checked)
                            currentStepIndex = 1
                        } else {
                            // 实际节点
                            leftLine.setBackgroundColor(Color.parseColor("#ffffff"))
                            rightLine.setBackgroundColor(Color.parseColor("#ffffff"))
                        }
                    }
                    if (status.actualdate == null) {
                        // 计划节点
                        dateTv.text = formatDate(status.plandate)
                    } else {
                        // 实际节点
                        dateTv.text = formatDate(status.actualdate)
                    }
                    indexTv.text = (index + 1).toString()
                    nameTv.text = stripBracketSuffix(status.name)
                    view.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                    stepContentLt.addView(view)
                }
            }
        }
    }

    /**
     * Converts a yyyy-MM-dd date to yy.M.d, dropping the century and leading zeros of month and
     * day; null, empty or unparsable input gives an empty string.
     */
    private fun formatDate(date: String?): String {
        try {
            if (date.isNullOrEmpty()) return ""
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            // parse reads from the start of the text, so anything after the date part is ignored.
            return SimpleDateFormat("yy.M.d").format(sdf.parse(date))
        } catch (_: Exception) {
        }
        return ""
    }

    /**
     * Refreshes the header for one stage and requests that stage project's milestones, so picking
     * a stage from the subtitle dialog also redraws the step panel.
     */
    private fun updateHeader(data: ProjectDetailBean) {
        val tradeMode = data.trademode
        if (tradeMode.isNullOrEmpty()) {
            labelTv.visibility = View.INVISIBLE
        } else {
            labelTv.visibility = View.VISIBLE
            labelTv.text = tradeMode
        }
        var status = data.status
        // A non-empty status passed in the intent overrides the stage's own status for every stage
        // shown.
        if (!intentStatus.isNullOrEmpty()) {
            status = intentStatus
        }
        if (!status.isNullOrEmpty()) {
            titleStatusTv.visibility = View.VISIBLE
            // One fixed status value gets the orange badge; every other non-empty status gets the
            // green one.
            if (status == "开盘") {
                titleStatusTv.setBackgroundResource(R.drawable.tracker_bg_round_rect_orange)
            } else {
                titleStatusTv.setBackgroundResource(R.drawable.tracker_bg_round_rect_green)
            }
            titleStatusTv.text = status
        } else {
            titleStatusTv.visibility = View.GONE
        }
        val title = data.stageName ?: data.projname ?: ""
        subTitleTv.text = title
        summaryFragment.setStageData(data)
        loadProStatus(data.projcode)
    }
}
