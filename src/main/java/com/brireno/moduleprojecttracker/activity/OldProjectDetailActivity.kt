/*
 * Shows one project's detail screen: a collapsing header with title, stage subtitle, trade-mode
 * label and status badge, a stage-progress panel, and a tab pager of summary, sign, fee and
 * channel fragments. init reads the intent extras, wires the clicks and the app-bar scroll
 * listener, builds the tabs and then requests the project's stage list. That response flows
 * through bindProjectDetails into bindHeader and the fragments, and bindHeader in turn requests
 * the progress nodes that showStageGroups and renderStages draw. The title opens a project picker
 * fed by CityCache, which convertData fills from the project list request. Coroutine work runs in
 * the activity's MainScope, which onDestroy cancels.
 */
package com.brireno.moduleprojecttracker.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.NoScrollViewPager
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.ItemsProjectAdapter
import com.brireno.moduleprojecttracker.adapter.LabelAdapter
import com.brireno.moduleprojecttracker.dialog.ProjectListDialog
import com.brireno.moduleprojecttracker.dialog.ProjectProgressDialog
import com.brireno.moduleprojecttracker.fragment.ProjectDetailSummaryFragmentOld
import app.projectdetail.channel.ProjectDetailChannelFragment
import app.projectdetail.channel.ProjectDetailFeeFragment
import app.projectdetail.channel.ProjectDetailSignFragment
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProStatusBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean
import com.brireno.moduleprojecttracker.net.data.ProjectDetailBean
import app.util.CityCache
import app.util.PinyinInitials
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

class OldProjectDetailActivity : BaseActivity(), CoroutineScope by MainScope() {

    companion object {
        /**
         * Launches the screen for a project code and display name. Status is put as an extra only
         * when non-empty, so an absent or empty status leaves intentStatus null and bindHeader
         * falls back to the status in the loaded detail.
         */
        fun start(context: Context, projcode: String, projectName: String, status: String? = null) {
            val intent = Intent(context, OldProjectDetailActivity::class.java)
            intent.putExtra("projcode", projcode)
            intent.putExtra("projectName", projectName)
            if (!status.isNullOrEmpty()) {
                intent.putExtra("status", status)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Holds the "projcode" extra, or an empty string when the extra is missing; in that case init
     * hides the tabs and skips all loading.
     */
    private var projectCode: String = ""
    /**
     * Status passed by the caller; when set, bindHeader shows it instead of
     * ProjectDetailBean.status.
     */
    private var intentStatus: String? = null
    /**
     * Last app-bar state seen by the offset listener: 0 fully expanded, 1 fully collapsed, 2 in
     * between. It starts at 0, so the title bar is not restyled until the header first leaves the
     * expanded position.
     */
    private var scrollState = 0
    /**
     * Whether the stage-progress panel stepLt is expanded; only toggleSteps flips it.
     */
    var isOpen = false
    /**
     * Stage-group tab the indicator currently sits under. It stays null until moveIndicator first
     * runs, and toggleSteps checks it to decide whether to place the indicator under the first
     * tab.
     */
    private var currentStepView: View? = null
    /**
     * Stage details from the last loadStages response; the subtitle dialog lists them and maps a
     * picked position back to one of them.
     */
    private var projectDetails: List<ProjectDetailBean>? = null

    /**
     * These four are assigned in setupTabs and used by bindHeader and bindProjectDetails, so
     * setupTabs must run before any response arrives.
     */
    private lateinit var summaryFragment: ProjectDetailSummaryFragmentOld
    private lateinit var signFragment: ProjectDetailSignFragment
    private lateinit var feeFragment: ProjectDetailFeeFragment
    private lateinit var channelFragment: ProjectDetailChannelFragment

    override fun getLayoutID(): Int = R.layout.activity_project_detail

    override fun init() {
        // Every extra is read as nullable or through orEmpty, so a missing intent or extra never
        // throws here.
        val code = intent?.getStringExtra("projcode").orEmpty()
        projectCode = code
        val projectName = intent?.getStringExtra("projectName").orEmpty()
        intentStatus = intent?.getStringExtra("status")
        findViewById<TextView>(R.id.title_bar_title_tv).text = projectName
        val subTitleTv = findViewById<TextView>(R.id.subTitleTv)
        // mutate gives this view its own drawable state, so the alpha of 60 (out of 255) makes
        // only this background translucent and not every view sharing the drawable.
        subTitleTv.background.mutate().alpha = 60
        findViewById<TextView>(R.id.labelTv).background.mutate().alpha = 60
        findViewById<View>(R.id.indicatorView).background.mutate().alpha = 60
        findViewById<LinearLayout>(R.id.stepContentLt).background.mutate().alpha = 60
        // The progress panel starts collapsed, matching isOpen being false.
        findViewById<LinearLayout>(R.id.stepLt).visibility = View.GONE

        findViewById<ImageView>(R.id.backIv).setOnClickListenerWithTrigger { finish() }
        // The project picker needs CityCache. When the cache is empty, the list is loaded first
        // and convertData opens the picker once the cache is filled.
        findViewById<TextView>(R.id.title_bar_title_tv).setOnClickListenerWithTrigger {
            if (CityCache.cityMap.isNullOrEmpty()) {
                loadProjectList(needShowDialog = true)
            } else {
                showProjectPicker()
            }
        }
        subTitleTv.setOnClickListenerWithTrigger {
            // Each entry is stageName, or projname when stageName is null, in projectDetails
            // order, so the picked position indexes straight into that list.
            val stages = projectDetails?.map { it.stageName ?: it.projname.orEmpty() }.orEmpty()
            ProjectProgressDialog(this).apply {
                setOnStageSelectedListener(object : LabelAdapter.LabelItemSelectedListener {
                    override fun onItemSelected(position: Int) {
                        // The size check ignores a position past the end, and the safe call covers
                        // projectDetails still being null.
                        projectDetails?.takeIf { it.size > position }?.let {
                            bindHeader(it[position])
                        }
                    }
                })
            }.showStages(stages)
        }
        findViewById<TextView>(R.id.stepToggleTv).setOnClickListenerWithTrigger { toggleSteps() }

        setupTabs()

        // The title bar is restyled only on transitions. An offset of 0 means fully expanded, an
        // absolute offset reaching totalScrollRange means fully collapsed, and anything else means
        // partly collapsed. Moving between collapsed and partly collapsed still changes
        // scrollState and applies the compact style again.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(
            AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                when {
                    verticalOffset == 0 -> {
                        if (scrollState != 0) {
                            scrollState = 0
                            toggleTitleBar(true)
                        }
                    }

                    abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                        if (scrollState != 1) {
                            scrollState = 1
                            toggleTitleBar(false)
                        }
                    }

                    else -> {
                        if (scrollState != 2) {
                            scrollState = 2
                            toggleTitleBar(false)
                        }
                    }
                }
            })

        // With a code, the stage list is always requested. The project list is fetched in the
        // background, without opening the picker, only when TrackerDataManager has no token.
        if (code.isNotEmpty()) {
            val token = TrackerDataManager.getInstance(this).token
            if (token.isNullOrEmpty()) {
                loadProjectList(false)
            }
            loadStages(code)
        } else {
            // Without a code there is nothing to load, so the tab strip and its divider are
            // hidden.
            findViewById<TabLayout>(R.id.tabLt).visibility = View.GONE
            findViewById<View>(R.id.tabDivideView).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope, which stops coroutines started by loadProjectList, convertData
        // and loadProStatus. The Rx stage request is handed separately to addDisposable.
        cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes first so that init reads the new extras; init then rebuilds the
        // fragments and reloads data for the new code.
        setIntent(intent)
        init()
    }

    override fun setStatusBar() {
        StatusBarUtils.setTransparentForDrawerLayout(this, findViewById<DrawerLayout>(R.id.drawerLayout))
        StatusBarUtils.setLightMode(this)
    }

    /**
     * Builds the pager pages in tab order: summary, optional sign, fee, channel. Each call creates
     * new fragments and assigns them to the lateinit fields that the bind methods use.
     */
    private fun setupTabs(withSign: Boolean = true) {
        summaryFragment = ProjectDetailSummaryFragmentOld.newInstance(projectCode)
        signFragment = ProjectDetailSignFragment()
        feeFragment = ProjectDetailFeeFragment()
        channelFragment = ProjectDetailChannelFragment()
        val fragments = arrayListOf<Fragment>()
        fragments.add(summaryFragment)
        if (withSign) {
            fragments.add(signFragment)
        }
        fragments.add(feeFragment)
        fragments.add(channelFragment)

        val tabLayout = findViewById<TabLayout>(R.id.tabLt)
        val viewPager = findViewById<NoScrollViewPager>(R.id.contentVp)
        // setupWithViewPager creates the tabs from the adapter, and the titles below are then
        // written onto those tabs by index. A null getTabAt result for a missing index is skipped.
        tabLayout.setupWithViewPager(viewPager)
        viewPager.adapter = FragmentViewPagerAdapter(fragments, supportFragmentManager)
        val titles = if (withSign) {
            arrayOf("项目信息", "签约", "费用", "渠道风控")
        } else {
            arrayOf("项目信息", "费用", "渠道风控")
        }
        // The limit equals the page count, so every page stays alive once created instead of being
        // destroyed when off screen.
        viewPager.offscreenPageLimit = titles.size
        titles.forEachIndexed { index, title -> tabLayout.getTabAt(index)?.text = title }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val position = tab?.position
                // The stage subtitle is visible only on the first tab; positions 1 to 3 hide it.
                if (position == 1 || position == 2 || position == 3) {
                    findViewById<TextView>(R.id.subTitleTv).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.subTitleTv).visibility = View.VISIBLE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Refreshes the header for one detail and starts the progress request for its projcode, so
     * each stage picked in the subtitle dialog also reloads the progress panel. The label turns
     * INVISIBLE and keeps its space when there is no trade mode, while the status badge turns
     * GONE.
     */
    private fun bindHeader(detail: ProjectDetailBean) {
        val tradeMode = detail.trademode
        val labelTv = findViewById<TextView>(R.id.labelTv)
        if (tradeMode.isNullOrEmpty()) {
            labelTv.visibility = View.INVISIBLE
        } else {
            labelTv.visibility = View.VISIBLE
            labelTv.text = tradeMode
        }

        // The caller's status takes precedence over the detail's. Only the exact text "开盘" gets
        // the open background; any other non-empty text gets the closed one.
        val status = if (intentStatus.isNullOrEmpty()) detail.status else intentStatus
        val statusTv = findViewById<TextView>(R.id.titleStatusTv)
        if (!status.isNullOrEmpty()) {
            statusTv.visibility = View.VISIBLE
            if (status == "开盘") {
                statusTv.setBackgroundResource(R.drawable.status_open_bg)
            } else {
                statusTv.setBackgroundResource(R.drawable.status_closed_bg)
            }
            statusTv.text = status
        } else {
            statusTv.visibility = View.GONE
        }
        // Falls back to projname when stageName is null, the same way the subtitle dialog does.
        val stageName = detail.stageName ?: detail.projname
        findViewById<TextView>(R.id.subTitleTv).text = stageName.orEmpty()
        summaryFragment.bindProjectDetail(detail)
        loadProStatus(detail.projcode)
    }

    /**
     * Picking a project starts a fresh detail screen for it and finishes this one, rather than
     * rebinding this screen in place.
     */
    private fun showProjectPicker() {
        ProjectListDialog(this).apply {
            setItemSelectedListener(object : ItemsProjectAdapter.ProjectSelectionListener {
                override fun onProjectSelected(projectBean: ProjectBean) {
                    start(
                        this@OldProjectDetailActivity,
                        projectBean.projcode,
                        projectBean.projname
                    )
                    finish()
                }
            })
        }.show()
    }

    /**
     * Keeps the list for the subtitle dialog and binds from its first entry. The title switches to
     * that entry's parentname, replacing the name that came from the intent.
     */
    private fun bindProjectDetails(details: List<ProjectDetailBean>?) {
        projectDetails = details
        if (!details.isNullOrEmpty()) {
            val detail = details[0]
            if (details.size > 0) {
                findViewById<TextView>(R.id.subTitleTv).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.title_bar_title_tv).text = detail.parentname
            val trademode = detail.trademode
            // Tabs are hidden when trade mode is empty or "不操盘". Nothing in this class makes them
            // visible again, so a later binding keeps them hidden.
            if (trademode.isNullOrEmpty() || trademode == "不操盘") {
                findViewById<TabLayout>(R.id.tabLt).visibility = View.GONE
                findViewById<View>(R.id.tabDivideView).visibility = View.GONE
            }
            // bindHeader runs before the sign, fee and channel fragments are bound, and it has
            // already started loadProStatus by then.
            summaryFragment.updateBackground(detail)
            bindHeader(detail)
            signFragment.bindProjectDetail(detail)
            feeFragment.bindProject(detail)
            channelFragment.bind(detail)
        } else {
            // A null or empty response hides the subtitle and the tabs and clears the summary
            // background.
            findViewById<TextView>(R.id.subTitleTv).visibility = View.GONE
            findViewById<TabLayout>(R.id.tabLt).visibility = View.GONE
            findViewById<View>(R.id.tabDivideView).visibility = View.GONE
            summaryFragment.updateBackground(null)
        }
    }

    private fun loadStages(projCode: String) {
        // Posts {"projCode": code} to proStageList. Only a response whose code is "0000" is bound,
        // and a failure leaves the screen as it was.
        val json = JsonObject().apply { addProperty("projCode", projCode) }
        val requestBody = TrackerDataManager.getRequestBody(json.toString())
        val callBack = object : ResponseCallBack<ResponseModel<List<ProjectDetailBean>>>() {
            override fun success(data: ResponseModel<List<ProjectDetailBean>>) {
                data.takeIf { it.code == "0000" }?.let {
                    bindProjectDetails(it.body)
                }
            }

            override fun failure(code: Int, message: String) {
                // 保持静默
            }
        }
        TrackerDataManager.getInstance(this)
            .proStageList(requestBody)
            .compose(RxSchedulers.compose())
            .subscribe(callBack)
        // Registers the callback with BaseActivity's disposable tracking.
        addDisposable(callBack)
    }

    private fun loadProjectList(needShowDialog: Boolean) {
        // Requests the full project list with an empty JSON body. Any exception, or any code other
        // than "0000", is dropped silently, so with needShowDialog true a failed request opens no
        // picker.
        launch {
            try {
                val requestBody = TrackerDataManager.getRequestBody("{}")
                val response =
                    TrackerDataManager.getInstance(this@OldProjectDetailActivity).proList(
                        requestBody
                    )
                if (response.code == "0000") {
                    convertData(response.body, needShowDialog)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Builds one tab per stage group in indicatorLt and draws the first group's steps immediately.
     * Keys are sorted by the numeral their first character spells, one to ten; keys starting with
     * anything else map to 10000000 and sort after those. For keys beginning with 三 and 一, the
     * order becomes 一 then 三.
     */
    private fun showStageGroups(maps: HashMap<String, MutableList<ProStatusBean>>) {
        val contentLt = findViewById<LinearLayout>(R.id.stepContentLt)
        val indicatorView = findViewById<View>(R.id.indicatorView)
        if (maps.isEmpty()) {
            contentLt.visibility = View.INVISIBLE
            indicatorView.visibility = View.INVISIBLE
        } else {
            contentLt.visibility = View.VISIBLE
            indicatorView.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.indicatorLt).removeAllViews()
        }
        val keys = mutableListOf<String>()
        for (key in maps.keys) {
            keys.add(key)
        }
        if (keys.size > 1) {
            // sortBy is stable, so keys sharing a first-character value keep the HashMap's
            // iteration order.
            keys.sortBy { chineseNumber(it.substring(0, 1)) }
        }

        keys.forEachIndexed { index, key ->
            val tv = LayoutInflater.from(this).inflate(R.layout.layout_stage_tab, null) as TextView
            // Unselected tabs are drawn at 0.8 alpha and the selected one at 1, matching
            // moveIndicator.
            tv.alpha = 0.8f
            tv.text = key
            // Each tap moves the indicator under this tab and redraws the steps for this tab's
            // group.
            tv.setOnClickListenerWithTrigger {
                moveIndicator(tv)
                renderStages(maps[key])
            }
            findViewById<LinearLayout>(R.id.indicatorLt).addView(tv)
            // Here the first tab is only brightened. toggleSteps places the indicator under it
            // later, when the panel opens.
            if (index == 0) {
                tv.alpha = 1f
                renderStages(maps[key])
            }
        }

    }

    /**
     * Draws one row of step views, walking stages in list order. The first stage without an
     * actualdate is the current step: its number turns white on the step_dot_bg_n dot, its name
     * and date go to full alpha, and hasPassed becomes true. Connector lines before it are white,
     * and lines from it onward use line_bg. For example, with four stages where only the first two
     * have actual dates, stage 3 is current, stages 1 and 2 get white lines, and stage 4 gets
     * line_bg.
     */
    private fun renderStages(stages: MutableList<ProStatusBean>?) {
        findViewById<LinearLayout>(R.id.stepContentLt).removeAllViews()
        if (stages.isNullOrEmpty()) return
        var hasPassed = false

        stages.forEachIndexed { index, stage ->
            when (index) {
                0 -> {
                    val view =
                        LayoutInflater.from(this).inflate(R.layout.layout_stage_step_start, null)
                    val indexTv = view.findViewById<TextView>(R.id.indexTv)
                    val nameTv = view.findViewById<TextView>(R.id.nameTv)
                    val dateTv = view.findViewById<TextView>(R.id.dateTv)
                    val lineTop = view.findViewById<View>(R.id.startLine)
                    indexTv.text = "${index + 1}"
                    nameTv.text = stripBrackets(stage.name)
                    // A first stage without an actual date is itself the current step, and its
                    // date shows plandate instead.
                    if (stage.actualdate == null) {
                        dateTv.text = formatDate(stage.plandate)
                        indexTv.setTextColor(Color.parseColor("#ffffff"))
                        indexTv.setBackgroundResource(R.mipmap.step_dot_bg_n)
                        nameTv.alpha = 1f
                        dateTv.alpha = 1f
                        lineTop.setBackgroundResource(R.drawable.line_bg)
                        hasPassed = true
                    } else {
                        dateTv.text = formatDate(stage.actualdate)
                        lineTop.setBackgroundColor(Color.parseColor("#ffffff"))
                    }
                    // Width 0 with weight 1 gives every step an equal share of stepContentLt's
                    // width.
                    val lp = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    view.layoutParams = lp
                    findViewById<LinearLayout>(R.id.stepContentLt).addView(view)
                }

                stages.size - 1 -> {
                    val view =
                        LayoutInflater.from(this).inflate(R.layout.layout_stage_step_end, null)
                    val indexTv = view.findViewById<TextView>(R.id.indexTv)
                    val nameTv = view.findViewById<TextView>(R.id.nameTv)
                    val dateTv = view.findViewById<TextView>(R.id.dateTv)
                    val lineTop = view.findViewById<View>(R.id.startLine)
                    indexTv.text = "${index + 1}"
                    // The end step is highlighted only when no earlier stage was current and it
                    // has no actual date itself.
                    if (hasPassed) {
                        lineTop.setBackgroundResource(R.drawable.line_bg)
                    } else if (stage.actualdate == null) {
                        lineTop.setBackgroundColor(Color.parseColor("#ffffff"))
                        indexTv.setTextColor(Color.parseColor("#ffffff"))
                        indexTv.setBackgroundResource(R.mipmap.step_dot_bg_n)
                        nameTv.alpha = 1f
                        dateTv.alpha = 1f
                    }
                    if (stage.actualdate == null) {
                        dateTv.text = formatDate(stage.plandate)
                    } else {
                        dateTv.text = formatDate(stage.actualdate)
                    }
                    indexTv.text = "${index + 1}"
                    nameTv.text = stripBrackets(stage.name)
                    val lp = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    view.layoutParams = lp
                    findViewById<LinearLayout>(R.id.stepContentLt).addView(view)
                }

                else -> {
                    val view =
                        LayoutInflater.from(this).inflate(R.layout.layout_stage_step_middle, null)
                    val indexTv = view.findViewById<TextView>(R.id.indexTv)
                    val nameTv = view.findViewById<TextView>(R.id.nameTv)
                    val dateTv = view.findViewById<TextView>(R.id.dateTv)
                    val lineLeft = view.findViewById<View>(R.id.middleLeftLine)
                    val lineRight = view.findViewById<View>(R.id.middleRightLine)
                    // A current middle step has a white line on its left, toward the completed
                    // stages, and line_bg on its right.
                    if (hasPassed) {
                        lineLeft.setBackgroundResource(R.drawable.line_bg)
                        lineRight.setBackgroundResource(R.drawable.line_bg)
                    } else if (stage.actualdate == null) {
                        lineLeft.setBackgroundColor(Color.parseColor("#ffffff"))
                        lineRight.setBackgroundResource(R.drawable.line_bg)
                        nameTv.alpha = 1f
                        dateTv.alpha = 1f
                        indexTv.setTextColor(Color.parseColor("#ffffff"))
                        indexTv.setBackgroundResource(R.mipmap.step_dot_bg_n)
                        hasPassed = true
                    } else {
                        lineLeft.setBackgroundColor(Color.parseColor("#ffffff"))
                        lineRight.setBackgroundColor(Color.parseColor("#ffffff"))
                    }
                    if (stage.actualdate == null) {
                        dateTv.text = formatDate(stage.plandate)
                    } else {
                        dateTv.text = formatDate(stage.actualdate)
                    }
                    indexTv.text = "${index + 1}"
                    nameTv.text = stripBrackets(stage.name)
                    val lp = LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    view.layoutParams = lp
                    findViewById<LinearLayout>(R.id.stepContentLt).addView(view)
                }
            }
        }
    }

    /**
     * Flips the panel between collapsed (step_bg background, down arrow) and expanded (top_bg
     * background, up arrow).
     */
    private fun toggleSteps() {
        if (isOpen) {
            isOpen = false
            findViewById<LinearLayout>(R.id.stepBar).setBackgroundResource(R.mipmap.step_bg)
            findViewById<LinearLayout>(R.id.stepLt).visibility = View.GONE
            findViewById<TextView>(R.id.stepToggleTv).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.arrow_down,
                0
            )
        } else {
            isOpen = true
            findViewById<LinearLayout>(R.id.stepLt).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.stepBar).setBackgroundResource(R.mipmap.top_bg)
            findViewById<TextView>(R.id.stepToggleTv).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.arrow_up,
                0
            )
            // On the first opening with group tabs present, the indicator is placed under the
            // first tab with no animation. stepLt was GONE until this call, so its tabs have no
            // position or width yet; the 100 ms post lets a layout pass run before moveIndicator
            // reads them.
            if (currentStepView == null) {
                if (findViewById<LinearLayout>(R.id.indicatorLt).childCount > 0) {
                    findViewById<View>(R.id.indicatorView).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.stepToggleTv).postDelayed({
                        val firstView =
                            findViewById<LinearLayout>(R.id.indicatorLt).getChildAt(0)
                        moveIndicator(firstView, 0)
                    }, 100)
                }
            }
        }
    }

    /**
     * Dims the previous tab to 0.8 alpha, brightens the new one, records it in currentStepView,
     * then centres the indicator under it. targetX is indicatorLt's x plus the tab's x inside it
     * plus half the width difference. For example, indicatorLt at 20 and a tab at 100 with width
     * 80, with a 20-wide indicator, give 20 + 100 + 30 = 150. The integer division rounds an odd
     * difference down.
     */
    private fun moveIndicator(selectedView: View, duration: Long = 300) {
        currentStepView?.alpha = 0.8f
        selectedView.alpha = 1f
        currentStepView = selectedView
        val indicatorLt = findViewById<LinearLayout>(R.id.indicatorLt)
        val targetX =
            indicatorLt.x + selectedView.x + (selectedView.width - findViewById<View>(R.id.indicatorView).width) / 2
        val indicatorView = findViewById<View>(R.id.indicatorView)
        // Animates translationX from the indicator's current x to targetX over duration
        // milliseconds: 300 by default, and 0 for the initial placement.
        ObjectAnimator.ofFloat(indicatorView, "translationX", indicatorView.x, targetX)
            .setDuration(duration)
            .start()
    }

    /**
     * When showFull is true, the bar gets the expanded look: transparent background, white text,
     * white back icon and arrows, and a translucent outlined subtitle. When false, the bar turns
     * white with dark text and arrows, and the subtitle loses its outline.
     */
    private fun toggleTitleBar(showFull: Boolean) {
        val titleBarLayout = findViewById<RelativeLayout>(R.id.titleBarLt)
        val titleTv = findViewById<TextView>(R.id.title_bar_title_tv)
        val subTitleTv = findViewById<TextView>(R.id.subTitleTv)
        val backIv = findViewById<ImageView>(R.id.backIv)
        if (showFull) {
            titleBarLayout.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.transparent
                )
            )
            titleTv.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            subTitleTv.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            subTitleTv.setBackgroundResource(R.drawable.outline_subtitle_white_bg)
            backIv.setImageResource(R.mipmap.nav_back_white)
            // setBackgroundResource loads a fresh drawable, so the alpha of 60 set in init has to
            // be applied again.
            subTitleTv.background.mutate().alpha = 60
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_white, 0)
            subTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_white, 0)
        } else {
            titleBarLayout.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.white
                )
            )
            titleTv.setTextColor(ContextCompat.getColor(this, R.color.markdown_title_color))
            subTitleTv.setTextColor(ContextCompat.getColor(this, R.color.markdown_title_color))
            subTitleTv.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    android.R.color.transparent
                )
            )
            backIv.setImageResource(R.mipmap.emailbg)
            titleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_dark, 0)
            subTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.arrow_dark, 0)
        }
    }

    /**
     * Reformats a yyyy-MM-dd string as yy.M.d, giving a two-digit year and no leading zeros on
     * month and day. Null, empty or unparseable input yields an empty string, because the
     * exception is swallowed and formatted keeps its initial value.
     */
    private fun formatDate(raw: String?): String {
        if (raw.isNullOrEmpty()) return ""
        var formatted = ""
        try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd")
            val date = inputFormat.parse(raw)
            val outputFormat = SimpleDateFormat("yy.M.d")
            formatted = outputFormat.format(Date(date.time))
        } catch (_: Exception) {
        }
        return formatted
    }

    /**
     * Groups the project list by orgcode into CityBean totals and per-city project lists for
     * CityCache, then optionally opens the picker. isTopPermission is read once before the
     * coroutine starts. Aggregation and sorting run on Dispatchers.Default; the two map
     * assignments and the picker happen back in the main scope.
     */
    private fun convertData(data: List<ProjectBean>?, needShowDialog: Boolean) {
        var totalAmount = 0.0
        var totalHouse = 0
        val hasFullPermission = AuthUtils.isTopPermission()
        launch {
            val cityMap = HashMap<String, CityBean>()
            val projectMap = HashMap<String, MutableList<ProjectBean>>()
            withContext(Dispatchers.Default) {
                data.orEmpty().forEach { bean ->
                    val orgcode = bean.orgcode
                    // A project is skipped when its orgcode is null or empty, when isExcludedOrg
                    // matches its orgname, or when there is neither top permission nor
                    // hasCityPermission for that orgcode.
                    if (orgcode.isNullOrEmpty() || isExcludedOrg(bean.orgname)) return@forEach
                    val showCity = hasFullPermission || AuthUtils.hasCityPermission(orgcode)
                    if (!showCity) return@forEach
                    // A repeated orgcode adds this project's yesterday amount and houses to the
                    // city, increments its count, and appends the project to that city's list;
                    // null amounts count as 0.
                    if (cityMap.containsKey(orgcode)) {
                        cityMap[orgcode]?.let { cityBean ->
                            cityBean.signamount += bean.yesterdaysignamount ?: 0.0
                            cityBean.projectCount += 1
                            cityBean.signhouses += bean.yesterdaysignhouses ?: 0
                            var lat = cityBean.lat
                            var lng = cityBean.lng
                            // Until the city has both coordinates, each project's lat and lng pair
                            // replaces them; once both are non-null they are kept.
                            if (lat == null || lng == null) {
                                lat = bean.lat
                                lng = bean.lng
                                cityBean.lat = lat
                                cityBean.lng = lng
                            }
                            projectMap.getOrPut(orgcode) { ArrayList() }.add(bean)
                        }
                    } else {
                        // The first project of an orgcode creates the city with projectCount 1 and
                        // that project's own totals and coordinates.
                        val city = CityBean(
                            orgcode,
                            bean.orgname,
                            bean.city.orEmpty(),
                            bean.data_date,
                            bean.lng,
                            bean.lat,
                            bean.yesterdaysignamount ?: 0.0,
                            bean.yesterdaysignhouses ?: 0,
                            1
                        )
                        cityMap[orgcode] = city
                        projectMap[orgcode] = arrayListOf(bean)
                    }
                    totalAmount += bean.yesterdaysignamount ?: 0.0
                    totalHouse += (bean.yesterdaysignhouses ?: 0).toInt()
                }

                val cityList = ArrayList<CityBean>(cityMap.values)
                // Each sort key is the first two characters of the initials, or the full orgname
                // when the initials are shorter than two characters. Keys are compared as plain
                // strings with compareValues.
                if (cityList.size > 1) {
                    // 按城市名拼音首字母排序，重庆单独按 cq 处理
                    cityList.sortWith { o1, o2 ->
                        val key1 =
                            PinyinInitials.getInstance().initials(o1.orgname).let { tmp ->
                                if (tmp.length > 1) tmp.substring(0, 2) else o1.orgname
                            }
                        val compare1: String =
                            if (!o1.orgname.startsWith("重庆")) key1 else "cq"
                        val key2: String =
                            PinyinInitials.getInstance().initials(o2.orgname).let { tmp ->
                                if (tmp.length > 1) tmp.substring(0, 2) else o2.orgname
                            }
                        val compare2: String =
                            if (!o2.orgname.startsWith("重庆")) key2 else "cq"
                        compareValues(compare1, compare2)
                    }
                }
                // cityList is written inside the Default context, while cityMap and projectMap are
                // written only after that context returns.
                CityCache.cityList = cityList
            }
            CityCache.cityMap = cityMap
            CityCache.projectMap = projectMap
            // The picker opens only after all three caches are set, so it reads a filled
            // CityCache.
            if (needShowDialog) {
                showProjectPicker()
            }
        }
    }

    /**
     * Maps a single Chinese numeral character from one to ten to its value. Anything else returns
     * 10000000, so it sorts after all of them.
     */
    private fun chineseNumber(value: String): Int {
        return when (value) {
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
     * An orgname containing any of the four listed substrings is left out of the city aggregation.
     */
    private fun isExcludedOrg(orgname: String): Boolean {
        return orgname.contains("总部") || orgname.contains("上海") || orgname.contains("济南") || orgname.contains(
            "其他"
        )
    }

    private fun loadProStatus(projectCode: String) {
        // Posts {"projCode": code} to proStatus and groups the returned nodes by zutuan, keeping
        // response order within each group, then passes the groups to showStageGroups in the main
        // scope. A code other than "0000", or any exception, ends the coroutine without touching
        // the panel.
        launch {
            try {
                val json = JsonObject().apply { addProperty("projCode", projectCode) }
                val requestBody = TrackerDataManager.getRequestBody(json.toString())
                val response =
                    TrackerDataManager.getInstance(this@OldProjectDetailActivity).proStatus(
                        requestBody
                    )
                if (response.code != "0000") return@launch
                val groups = HashMap<String, MutableList<ProStatusBean>>()
                withContext(Dispatchers.IO) {
                    response.body.orEmpty().forEach { stage ->
                        val group = stage.zutuan
                        if (groups.containsKey(group)) {
                            val list = groups[group] ?: mutableListOf()
                            list.add(stage)
                            // reorderStages runs at the moment a group reaches seven nodes. Any
                            // later node is appended after those seven, and no reordering happens
                            // again.
                            if (list.size == 7) {
                                groups[group] = reorderStages(list)
                            } else {
                                groups[group] = list
                            }
                        } else {
                            groups[group] = mutableListOf(stage)
                        }
                    }
                }
                showStageGroups(groups)
            } catch (_: Exception) {
            }
        }
    }

    // 七个节点齐全时按固定顺序排列
    private fun reorderStages(stages: MutableList<ProStatusBean>): MutableList<ProStatusBean> {
        if (stages.size != 7) return stages
        val reordered = ArrayList<ProStatusBean>(stages)
        for (stage in stages) {
            val name = stripBrackets(stage.name)
            when (name) {
                "示范区开放" -> reordered[2] = stage
                "规划方案报审通过" -> reordered[0] = stage
                "主体结构工程封顶" -> reordered[4] = stage
                "正式开工" -> reordered[1] = stage
                "竣工备案" -> reordered[5] = stage
                "集中交付" -> reordered[6] = stage
                "首次开盘" -> reordered[3] = stage
            }
        }
        return reordered
    }

    /**
     * Takes the text from the first "(" through the first ")" and removes every occurrence of it;
     * full-width brackets are tried only when no ASCII pair exists. For example, "竣工备案(x)" becomes
     * "竣工备案". Text without both brackets of either kind is returned as is.
     */
    private fun stripBrackets(raw: String): String {
        return if (raw.contains("(") && raw.contains(")")) {
            val start = raw.indexOf("(")
            val end = raw.indexOf(")") + 1
            raw.replace(raw.substring(start, end), "")
        } else if (raw.contains("（") && raw.contains("）")) {
            val start = raw.indexOf("（")
            val end = raw.indexOf("）") + 1
            raw.replace(raw.substring(start, end), "")
        } else {
            raw
        }
    }
}
