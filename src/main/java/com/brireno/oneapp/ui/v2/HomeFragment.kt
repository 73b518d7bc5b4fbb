/*
 * Runs the home screen. It shows badge counts for pending approvals and tasks, frequently used and
 * featured apps, top and bottom banners, a scrolling message ticker, a ranking list, financial
 * summary cards and official documents. initView wires the clicks, applies feature permissions and
 * starts the first batch of presenter loads. The presenter calls back through the HomeView show*
 * methods, each of which fills views looked up through v(). loadProfileDataSuccess sets
 * profileLoaded, which lets later resumes refresh web tokens and re-query counts. onStop pauses
 * the banner carousel and the ticker, and onResume or un-hiding restarts them.
 */
package com.brireno.oneapp.ui.v2

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Outline
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.bgabanner.BGABanner

import com.alibaba.android.arouter.launcher.ARouter
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseMVPFragment
import com.brireno.modulebase.beans.ExpendData
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.AppSettingUtil
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.view.BadgeView
import com.brireno.modulebase.view.ExpendViewV2
import com.brireno.modulebase.view.ViewPagerIndicator
import com.brireno.modulecommand.chart.GapProgressChart
import com.brireno.modulecommand.net.data.HomeHotData2
import com.brireno.modulecommand.ui.task.TaskListActivity
import com.brireno.modulecommand.ui.warning.WarningListActivity
import com.brireno.moduleprojecttracker.net.data.RankBean
import com.brireno.modulerouter.provider.CommandProvider
import com.brireno.modulerouter.provider.HomeProvider
import com.brireno.modulerouter.provider.TravelProvider
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleuser.data.bean.MessageBean
import com.brireno.moduleuser.ui.activity.message.MessageActivity
import com.brireno.moduleuser.ui.activity.message.MessageDetailActivity
import com.brireno.moduleuser.ui.activity.oa.OaActivityV2
import com.brireno.moduleweb.beans.Token
import com.brireno.moduleweb.ui.TokensUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.AppCheckInfo
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.net.data.BannerBean
import com.brireno.oneapp.net.data.OfficialDocument
import com.brireno.oneapp.ui.MainActivity
import com.brireno.oneapp.ui.OfficialDocumentActivity
import com.brireno.oneapp.ui.ScanActivity
import com.brireno.oneapp.ui.adapter.BannerPagerAdapter
import com.brireno.oneapp.ui.adapter.AppMenuAdapter2
import com.brireno.oneapp.ui.adapter.OfficialDocumentAdapter
import com.brireno.oneapp.ui.app.AppLauncher
import com.brireno.oneapp.ui.app.AppMenuActivity
import com.brireno.oneapp.ui.search.SearchActivity
import com.brireno.oneapp.ui.v2.home.HomePresenter
import com.brireno.oneapp.ui.v2.home.HomeView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.QbSdk
import app.user.enums.MessageType
import app.util.NumberFormatter

import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * Acts as both the MVP view and the owner of coroutines launched with launch, which come from the
 * base fragment's scope. All view access goes through v(), so a method running after the view is
 * gone finds no views.
 */
class HomeFragment() : BaseMVPFragment<HomeView, HomePresenter>(), HomeView {
    /**
     * Created on the first showFrequentApps call and reused afterwards, so later calls only swap
     * the data.
     */
    private var adapter: AppMenuAdapter2? = null
    /**
     * Stays false until loadProfileDataSuccess runs. Until then resumeCarousels skips the token
     * refresh and the count reloads, because those need a loaded profile.
     */
    private var profileLoaded = false
    /**
     * Set in showTopBanners from the banner count and read by resumeCarousels, so auto-play only
     * restarts when there is more than one banner to rotate.
     */
    private var hasMultipleBanners = false

    /**
     * Wall-clock millis of the last token refresh attempt, used to throttle refreshes to one per
     * minute.
     */
    private var lastUpdateTime: Long = 0

    /**
     * 在当前布局中查找控件，视图已销毁时返回 null
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> v(id: Int): T = view?.findViewById<View>(id) as T

    /**
     * Hands the presenter the application context rather than the fragment's, so the presenter
     * holds no reference to the activity.
     */
    override fun getPresenter(): HomePresenter {
        return HomePresenter(requireContext().applicationContext, this)
    }

    /**
     * Hiding and showing a fragment does not trigger onResume, so un-hiding restarts the carousels
     * and refreshes data here as well.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            resumeCarousels()
        }
    }

    override fun onResume() {
        super.onResume()
        resumeCarousels()
    }

    /**
     * Pairs with resumeCarousels: the banner auto-play and the ticker scrolling stop whenever the
     * fragment is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        v<BGABanner>(ViewIds.banner).stopAutoPlay()
        v<ScrollTextView>(ViewIds.messageContentTv).stopScroll()
    }

    /**
     * Called from onResume and on un-hide. It restarts banner auto-play only when there are
     * several banners, always restarts the ticker, and once the profile is loaded also refreshes
     * tokens and counts.
     */
    private fun resumeCarousels() {
        if (hasMultipleBanners) {
            v<BGABanner>(ViewIds.banner).startAutoPlay()
        }
        v<ScrollTextView>(ViewIds.messageContentTv).startScroll()

        // Nothing is refreshed before the profile has loaded, because initView's own loads cover
        // first display.
        if (profileLoaded) {
            launch {
                // Throttles the token refresh to once per 60,000 ms. For example, a resume 45 s
                // after the last attempt skips straight to the count reloads.
                if ((System.currentTimeMillis() - lastUpdateTime) > 60*1000) {
                    try {
                        // The timestamp is stored before the network call, so a failing request
                        // still blocks another attempt for a minute. Any exception is swallowed,
                        // and the reloads below still run.
                        lastUpdateTime = System.currentTimeMillis()
                        // Clears the web view cache and resets the TokensUtils login flag before
                        // new tokens are fetched, so web pages opened later start from the new
                        // tokens.
                        QbSdk.clearAllWebViewCache(requireContext(), true)
                        TokensUtils.yxtLogin = false
                        val response =
                            DataManager.getOrCreate(requireContext()).getTokens()
                        // Tokens are stored only when the response code matches this literal and
                        // the body is a non-null Token. Any other response leaves the previous
                        // tokens in place.
                        if (response.code == "0000") {
                            val token = response.body as Token?
                            if (token != null) {
                                TokensUtils.tokens = token
                                // Keeps the LTPA token in shared preferences under "_LtpaToken" so
                                // other screens can read it without the in-memory TokensUtils
                                // state.
                                SharePreHelper.getInstance().setTextData(
                                    "_LtpaToken",
                                    TokensUtils.getLtpaToken("http://office.example")
                                )
                            }
                        }
                    } catch (ignored: Exception) {
                    }

                }

                // The presenter may already be gone when the coroutine starts; in that case
                // nothing is reloaded.
                val presenter = mPresenter ?: return@launch
                // The three loads are started together, and the awaits only make the coroutine
                // wait until all three are done. The order of the awaits does not order the loads.
                val job1 = async { presenter.loadOaHandleCounts() }
                val job2 = async { presenter.loadHomeRank() }
                val job3 = async { presenter.loadHomeSummary() }
                job1.await()
                job2.await()
                job3.await()
            }
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_home_v2

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lays out the two tabs from feature permissions. The approval-process tab depends on
     * HomeLCSP. The task/warning tab depends on any of HomeKSYJ, HomeYJ or HomeTASK. Each cell
     * inside the task tab is hidden when its own permission is missing.
     */
    private fun updateFeaturePermissions() {
        var isShow1 = FeaturesUtils.hasPermission(FeaturesEnum.HomeLCSP)
        val hasWarning = FeaturesUtils.hasPermission(FeaturesEnum.HomeKSYJ)
        val hasAlert = FeaturesUtils.hasPermission(FeaturesEnum.HomeYJ)
        val hasTask = FeaturesUtils.hasPermission(FeaturesEnum.HomeTASK)
        var isShow2 = hasWarning || hasAlert || hasTask
        // With only one tab allowed, the other tab title and the divider become INVISIBLE, keeping
        // their space. With both allowed, the layout's own visibilities are left as they are.
        if (isShow1 && !isShow2) {
            v<TextView>(ViewIds.processTv).visibility = View.VISIBLE
            v<View>(ViewIds.oaLine).visibility = View.INVISIBLE
            v<TextView>(ViewIds.taskTv).visibility = View.INVISIBLE

        } else if (!isShow1 && isShow2) {
            v<TextView>(ViewIds.processTv).visibility = View.INVISIBLE
            v<View>(ViewIds.oaLine).visibility = View.INVISIBLE
            v<TextView>(ViewIds.taskTv).visibility = View.VISIBLE
        } else if (!isShow1 && !isShow2) {
            // With neither tab allowed, the whole OA block is GONE and takes no space.
            v<LinearLayout>(ViewIds.oaProcessLt).visibility = View.GONE
        }
        // Each missing task permission hides its cell and adds one to count, so the empty
        // placeholder can grow by the same amount.
        if (isShow2) {
            var count = 0
            if (!hasWarning) {
                count++
                v<ConstraintLayout>(ViewIds.oaWarningLt).visibility = View.GONE
            }
            if (!hasAlert) {
                count++
                v<ConstraintLayout>(ViewIds.oaAlertLt).visibility = View.GONE
            }
            if (!hasTask) {
                count++
                v<ConstraintLayout>(ViewIds.oaTaskLt).visibility = View.GONE
            }

            // The placeholder's weight is count + 1. For example, if warning and task are both
            // hidden, count is 2 and the weight becomes 3, filling the row where the hidden cells
            // were.
            val params =
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, count + 1f)
            // Converts 7 dp to pixels and rounds to the nearest pixel. At density 3.0 that is 7 ×
            // 3 + 0.5 = 21.5, which truncates to 21 px.
            val margin = (7 * resources.displayMetrics.density + 0.5f).toInt()
            params.marginStart = margin
            params.marginEnd = margin
            v<ConstraintLayout>(ViewIds.taskEmptyLt).layoutParams = params
        }

        // The ranking card shows only with the HomeQYCJD permission.
        if (FeaturesUtils.hasPermission(FeaturesEnum.HomeQYCJD)) {
            v<ConstraintLayout>(ViewIds.rankLt).visibility = View.VISIBLE
        } else {
            v<ConstraintLayout>(ViewIds.rankLt).visibility = View.GONE
        }
    }

    /**
     * Runs once per view. It adjusts the layout, registers every click handler, applies
     * permissions and then starts the first presenter loads.
     */
    override fun initView() {
        super.initView()
        // The header is padded by the status bar height so its content sits below the status bar
        // instead of under it.
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(requireContext())
        v<RelativeLayout>(ViewIds.headerLt).setPadding(0, statusBarHeight, 0, 0)
        // The document list scrolls with its parent instead of on its own.
        v<RecyclerView>(ViewIds.officialDocumentRv).isNestedScrollingEnabled = false


        // Marks the process tab as selected at start, matching the process list being the visible
        // one.
        v<TextView>(ViewIds.processTv).isSelected = true

        //搜索
        v<ImageView>(ViewIds.searchIv).setOnClickListenerWithTrigger {
            startActivity(SearchActivity::class.java)
        }

        //点击扫一扫
        v<ImageView>(ViewIds.scanIv).setOnClickListenerWithTrigger {
            requestCameraAndScan()
        }
        v<TextView>(ViewIds.messageMoreTv).setOnClickListenerWithTrigger {
            startActivity(MessageActivity::class.java)
        }

        // The two tab titles switch selection and list visibility as a pair, so exactly one list
        // shows after either click.
        v<TextView>(ViewIds.processTv).setOnClickListenerWithTrigger {
            v<TextView>(ViewIds.processTv).isSelected = true
            v<TextView>(ViewIds.taskTv).isSelected = false
            v<LinearLayout>(ViewIds.processLt).visibility = View.VISIBLE
            v<LinearLayout>(ViewIds.taskLt).visibility = View.GONE
        }
        v<TextView>(ViewIds.taskTv).setOnClickListenerWithTrigger {
            v<TextView>(ViewIds.processTv).isSelected = false
            v<TextView>(ViewIds.taskTv).isSelected = true
            v<LinearLayout>(ViewIds.processLt).visibility = View.GONE
            v<LinearLayout>(ViewIds.taskLt).visibility = View.VISIBLE
        }
        // Each OA cell opens the OA screen with its own category code. The codes are passed
        // through unchanged.
        v<ConstraintLayout>(ViewIds.oaKeyLt).setOnClickListenerWithTrigger {
            OaActivityV2.start(requireContext(), "HXYW")
        }
        v<ConstraintLayout>(ViewIds.oaGeneralLt).setOnClickListenerWithTrigger {
            OaActivityV2.start(requireContext(), "TYYW")
        }
        v<ConstraintLayout>(ViewIds.oaHrLt).setOnClickListenerWithTrigger {
            OaActivityV2.start(requireContext(), "RSKQ")
        }
        v<ConstraintLayout>(ViewIds.oaFeeLt).setOnClickListenerWithTrigger {
            OaActivityV2.start(requireContext(), "FYBX")
        }
        v<ConstraintLayout>(ViewIds.oaWarningLt).setOnClickListenerWithTrigger {
            WarningListActivity.start(requireContext())
        }
        v<ConstraintLayout>(ViewIds.oaAlertLt).setOnClickListenerWithTrigger {
            ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(requireContext(), "预警", AppSettingUtil.getInstance().warnUrl)
        }
        v<ConstraintLayout>(ViewIds.oaTaskLt).setOnClickListenerWithTrigger {
            startActivity(TaskListActivity::class.java)
        }
        // Both summary cards reopen MainActivity with isKeySummary set, and type 2 or 1 selects
        // which summary it shows.
        v<ConstraintLayout>(ViewIds.summaryType2Lt).setOnClickListenerWithTrigger {
            var intent = Intent(requireContext(), MainActivity::class.java)
            intent.putExtra("isKeySummary", true)
            intent.putExtra("type", 2)
            startActivity(intent)
        }
        v<ConstraintLayout>(ViewIds.summaryType1Lt).setOnClickListenerWithTrigger {
            var intent = Intent(requireContext(), MainActivity::class.java)
            intent.putExtra("isKeySummary", true)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        // Applied before any data arrives, so hidden cells are never shown briefly.
        updateFeaturePermissions()

        launch {
            // Zero counts are shown first so the badges start hidden and the tab titles read (0)
            // until the real counts come back.
            showStatistics(0, 0, 0, 0, 0)
            showTodoCounts(0, 0, 0)

            val presenter = mPresenter ?: return@launch
            // The seven loads start together. The presenter answers through the show* callbacks,
            // and loadProfile leads to loadProfileDataSuccess.
            val job = async { presenter.loadProfile() }
            val job2 = async { presenter.init() }
            val job3 = async { presenter.loadOaHandleCounts() }
            val job4 = async { presenter.getBanners() }
            val job5 = async { presenter.refreshApps(true) }
            val job6 = async { presenter.loadDocuments(false) }
            val job7 = async { presenter.loadHomeSummary() }
            job.await()
            job2.await()
            job3.await()
            job4.await()
            job5.await()
            job6.await()
            job7.await()
        }
    }

    /**
     * Puts the total of all five counts in the process tab title. Only the key, general, HR and
     * fee counts have their own badges.
     */
    override fun showStatistics(
        keyCount: Int,
        generalCount: Int,
        hrCount: Int,
        feeCount: Int,
        otherCount: Int
    ) {
        // otherCount only adds to this total. For example, counts 1, 2, 0, 0, 5 show "待审流程(8)"
        // with two visible badges.
        val count: Int = (keyCount + generalCount + hrCount + feeCount + otherCount)
        v<TextView>(ViewIds.processTv).text = "待审流程(${count})"

        if (keyCount > 0) {
            v<BadgeView>(ViewIds.keyBadgeView).apply {
                // Badges are capped at two digits, so 150 shows as "99+" and 42 shows as "42".
                text = if (keyCount > 99) "99+" else ("$keyCount")
                visibility = View.VISIBLE
            }
        } else {
            // A zero or negative count hides the badge but keeps its space, so the other badges do
            // not shift.
            v<BadgeView>(ViewIds.keyBadgeView).visibility = View.INVISIBLE
        }
        if (generalCount > 0) {
            v<BadgeView>(ViewIds.generalBadgeView).apply {
                text = if (generalCount > 99) "99+" else ("$generalCount")
                visibility = View.VISIBLE
            }
        } else {
            v<BadgeView>(ViewIds.generalBadgeView).visibility = View.INVISIBLE
        }
        if (hrCount > 0) {
            v<BadgeView>(ViewIds.hrBadgeView).apply {
                text = if (hrCount > 99) "99+" else ("$hrCount")
                visibility = View.VISIBLE
            }
        } else {
            v<BadgeView>(ViewIds.hrBadgeView).visibility = View.INVISIBLE
        }
        if (feeCount > 0) {
            v<BadgeView>(ViewIds.feeBadgeView).apply {
                text = if (feeCount > 99) "99+" else ("$feeCount")
                visibility = View.VISIBLE
            }
        } else {
            v<BadgeView>(ViewIds.feeBadgeView).visibility = View.INVISIBLE
        }
    }

    /**
     * Puts the alert, task and warning total in the task tab title and gives each non-zero count a
     * badge, capped at "99+" as in showStatistics.
     */
    override fun showTodoCounts(alertCount: Int, taskCount: Int, warningCount: Int) {
        val count: Int = (alertCount + taskCount + warningCount)
        v<TextView>(ViewIds.taskTv).text = "任务预警($count)"
        if (taskCount > 0) {
            v<BadgeView>(ViewIds.taskBadgeView).apply {
                text = if (taskCount > 99) "99+" else ("$taskCount")
                visibility = View.VISIBLE
            }
        } else {
            v<BadgeView>(ViewIds.taskBadgeView).visibility = View.INVISIBLE
        }
        if (alertCount > 0) {
            v<BadgeView>(ViewIds.alertBadgeView).apply {
                text = if (alertCount > 99) "99+" else ("$alertCount")
                visibility = View.VISIBLE
            }
        } else {
            v<BadgeView>(ViewIds.alertBadgeView).visibility = View.INVISIBLE
        }
        if (warningCount > 0) {
            v<BadgeView>(ViewIds.warningBadgeView).apply {
                text = if (warningCount > 99) "99+" else ("$warningCount")
                visibility = View.VISIBLE
            }
        } else {
            v<BadgeView>(ViewIds.warningBadgeView).visibility = View.INVISIBLE
        }
    }

    /**
     * 刷新热门应用
     */
    override fun showFrequentApps(apps: MutableList<AppItem>) {
        // The first call sets up a five-column vertical grid and the adapter. Later calls only
        // pass the new list to the existing adapter.
        if (adapter == null) {
            val adapterLayoutManager = GridLayoutManager(requireContext(), 5)
            adapterLayoutManager.orientation = GridLayoutManager.VERTICAL
            v<RecyclerView>(ViewIds.appRv).apply {
                layoutManager = adapterLayoutManager
            }
            adapter = AppMenuAdapter2(
                requireContext(),
                apps,
                object : AppMenuAdapter2.OnAppClickListener {
                    override fun onAppClick(position: Int, item: AppItem) {
                        // An item with id "-1" is the entry for the full app menu. It is opened
                        // for result with request code 100, and onActivityResult uses that code to
                        // reload the apps.
                        if (item.id == "-1") {
                            startActivityForResult(AppMenuActivity::class.java, null, 100)
                        } else {
                            AppLauncher.openApp(requireContext(), item)
                        }
                        if (item.id != "-1") {
                            // For a real app that is not yet checked and for which
                            // TimeFomateUtils.isTimes(createDate, 15) holds, the current user id
                            // is recorded against the app id in the local database.
                            if (!item.isCheck && TimeFomateUtils.isTimes(item.createDate, 15)) {
                                // Runs on the main dispatcher. A failed database read or write is
                                // swallowed and does not affect opening the app, which has already
                                // happened.
                                launch(Dispatchers.Main) {
                                    try {
                                        val dao =
                                            AppDatabaseHolder.getDatabase(requireContext())
                                                .appCheckDao()
                                        // Adds the user to the existing row for this app id, or
                                        // inserts a new row containing only this user.
                                        val check = dao.findByKey(item.id)
                                        if (check != null) {
                                            check.peopleIds.add(UserHelper.getInstance().userId)
                                            dao.update(check)
                                        } else {
                                            val have = AppCheckInfo(item.id)
                                            have.peopleIds.add(UserHelper.getInstance().userId)
                                            dao.insert(have)
                                        }
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }

                    }
                }
            )
            v<RecyclerView>(ViewIds.appRv).apply {
                adapter = this@HomeFragment.adapter
            }
        } else {
            // The list goes to the same adapter, and the click listener given at creation stays in
            // place.
            adapter!!.updateData(apps)
        }

    }

    /**
     * 格式化金额数字，支持负数和小数
     */
    private fun formatAmount(number: Double): String {
        // Picks a scale from the absolute value, so negatives scale the same way, and always
        // prints two decimals with Chinese grouping. getAmountUnit uses the same thresholds to
        // supply the matching unit.
        return try {
            val format = NumberFormat.getNumberInstance(Locale.CHINA) // 中文数字格式
            format.minimumFractionDigits = 2 // 最少2位小数
            format.maximumFractionDigits = 2 // 最多2位小数

            when {
                // 亿级别 (≥10000000)
                Math.abs(number) >= 10000000 -> {
                    // From 10,000,000 upwards the value is divided by 100,000,000. For example,
                    // 12,000,000 prints as "0.12" and 250,000,000 as "2.50".
                    format.format(number / 100000000)
                }
                // 万级别 (≥10000 且 <10000000)
                Math.abs(number) >= 10000 && Math.abs(number) < 10000000 -> {
                    // Between 10,000 and 10,000,000 the value is divided by 10,000, so 25,000
                    // prints as "2.50". Below 10,000 the value is printed as is, so 1234.5 gives
                    // "1,234.50".
                    format.format(number / 10000)
                }
                // 普通数字 (<10000)
                else -> {
                    format.format(number)
                }
            }
        } catch (e: NumberFormatException) {
            "--"
        }
    }

    /**
     * 获取金额单位
     */
    private fun getAmountUnit(number: Double): String {
        // Returns the unit that matches formatAmount's scale: 亿 from 10,000,000, 万 from 10,000,
        // and 元 otherwise.
        return try {
            when {
                Math.abs(number) >= 10000000 -> "亿"
                Math.abs(number) >= 10000 -> "万"
                else -> "元"
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * A null summary leaves the card as it was. Otherwise the card is shown and each figure is
     * written to its view.
     */
    override fun showHotData(data: HomeHotData2?) {
        data ?: return
        v<LinearLayout>(ViewIds.keySummaryLt).visibility = View.VISIBLE
        // The chart takes an integer, so the rate is truncated: 87.6 draws as 87, while the label
        // next to it shows the formatted decimal.
        v<GapProgressChart>(ViewIds.summarySignChart).setProgress(data.hcyPlanRate.toInt())
        v<TextView>(ViewIds.summarySignRatioTv).text =
            "${NumberFormatter.formatNumber(data.hcyPlanRate)}%"
        // Yearly totals use style 1, so the unit is drawn at 0.6 size. The other figures use plain
        // text.
        setAmountText((data.qyhCySignsum), v(ViewIds.qyhCySignsumTv), 1)
        setAmountText((data.qyhCmSignsum), v(ViewIds.summarySignValueTv1))
        setAmountText((data.qyhCdSignsum), v(ViewIds.summarySignValueTv))
        setAmountText((data.adHavesubNotsignSum), v(ViewIds.summarySignCenterLeftValueTv))
        setAmountText((data.cdNewSubscribeSum), v(ViewIds.summarySignCenterRightValueTv))
        setAmountText((data.cySignsum), v(ViewIds.summarySignSubValueTv))

        v<TextView>(ViewIds.qcyPlanRateTv).text =
            "${NumberFormatter.formatNumber(data.qcyPlanRate)}%"
        v<GapProgressChart>(ViewIds.summaryReturnChart).setProgress(data.qyhCyRetmoneyrate.toInt())
        v<TextView>(ViewIds.summaryReturnRatioTv).text =
            "${NumberFormatter.formatNumber(data.qyhCyRetmoneyrate)}%"
        setAmountText((data.qyhCyRetmoneysum), v(ViewIds.qyhCyRetmoneysumTv), 1)
        setAmountText((data.qyhCmRetmoneysum), v(ViewIds.summaryReturnValueTv1))
        setAmountText((data.qyhCdRetmoneysum), v(ViewIds.summaryReturnValueTv))
        setAmountText((data.yszkSum), v(ViewIds.summaryReturnCenterLeftValueTv))
        setAmountText((data.ysqkSum), v(ViewIds.summaryReturnBottomLeftValueTv))

        // These four lines add their own prefixes and so build the text directly from formatAmount
        // and getAmountUnit instead of going through setAmountText.
        v<TextView>(ViewIds.summaryReturnCenterRightValueTv).text = "年：${formatAmount(data.yyszkSum)}${getAmountUnit(data.yyszkSum)}"
        v<TextView>(ViewIds.summaryReturnCenterRightTitleTv).text = "月：${formatAmount(data.myszkSum)}${getAmountUnit(data.myszkSum)}"
        v<TextView>(ViewIds.summaryReturnBottomRightValueTv).text = "≤30d：${formatAmount(data.xysqkSum)}${getAmountUnit(data.xysqkSum)}"
        v<TextView>(ViewIds.summaryReturnBottomRightTitleTv).text = ">30d：${formatAmount(data.dysqkSum)}${getAmountUnit(data.dysqkSum)}"

    }

    /**
     * Without the Document permission, or with a null or empty list, the whole document section is
     * GONE.
     */
    override fun showOfficialDocuments(documents1: List<OfficialDocument>?) {
        if (FeaturesUtils.hasPermission(FeaturesEnum.Document)) {
            if (documents1.isNullOrEmpty()) {
                v<LinearLayout>(ViewIds.documentLt).visibility = View.GONE
            } else {
                v<LinearLayout>(ViewIds.documentLt).visibility = View.VISIBLE
                // Each call builds a new adapter and sets the "more" click again, so only the
                // latest list and listener are in effect.
                val adapter = OfficialDocumentAdapter(requireContext(), loadOnCreate = false)
                v<RecyclerView>(ViewIds.officialDocumentRv).apply {
                    layoutManager = LinearLayoutManager(requireContext())
                    setAdapter(adapter)
                }
                v<TextView>(ViewIds.officialDocumentMoreTv).setOnClickListenerWithTrigger {
                    startActivity(OfficialDocumentActivity::class.java)
                }
                adapter.updateData(documents1)
            }
        } else {
            v<LinearLayout>(ViewIds.documentLt).visibility = View.GONE
        }
    }

    /**
     * Sorts the list in place, from the highest amount down, and fills up to three fixed slots. A
     * null list changes nothing.
     */
    override fun showRanking(list: MutableList<RankBean>?) {
        list?.also {
            if (list.size > 1) {
                // The sort changes the caller's list, not a copy.
                list.sortByDescending { it.amount }
            }
            list.forEachIndexed { index, rank ->
                val projectName = rank.project_name ?: ""
                val amount =
                    "${NumberFormatter.formatNumber(rank.amount)}${rank.unit}"
                // Only indices 0 to 2 have slots, so any further entries are ignored. Slots beyond
                // the list size keep the text they had.
                when (index) {
                    0 -> {
                        v<TextView>(ViewIds.rankProjectNameTv1).text = projectName
                        v<TextView>(ViewIds.rankProjectValueTv1).text = amount
                    }

                    1 -> {
                        v<TextView>(ViewIds.rankProjectNameTv2).text = projectName
                        v<TextView>(ViewIds.rankProjectValueTv2).text = amount
                    }

                    2 -> {
                        v<TextView>(ViewIds.rankProjectNameTv3).text = projectName
                        v<TextView>(ViewIds.rankProjectValueTv3).text = amount
                    }
                }
            }
        }

    }

    /**
     * An app is shown only if it has a non-empty index URL, a resource code, ifDisplay == 1 and an
     * icon URL. With none left, the expandable view is GONE.
     */
    override fun showAllApps(apps: List<AppItem>?) {
        val items = apps?.filter {
            (it.indexUrl?.length ?: 0) > 0
                    && !it.resourceCode.isNullOrEmpty()
                    && it.ifDisplay == 1
                    && !it.iconUrl.isNullOrEmpty()
        }
        if (items.isNullOrEmpty()) {
            v<ExpendViewV2>(ViewIds.expand).visibility = View.GONE
        } else {
            v<ExpendViewV2>(ViewIds.expand).visibility = View.VISIBLE
            // The cap of four is applied before the authorization check. For example, with six
            // eligible apps where the second lacks authorization, only three entries are shown.
            val len = min(items.size, 4)
            val expendDataArray = ArrayList<ExpendData>()
            for (i in 0 until len) {
                val item = items[i]
                if (AuthUtils.hasAuthResources(item.resourceCode ?: "")) {
                    val expendData = ExpendData(
                        item.id,
                        item.name,
                        null,
                        item.iconUrl,
                        item.indexUrl,
                        item
                    )
                    expendDataArray.add(expendData)
                }
            }
            v<ExpendViewV2>(ViewIds.expand).apply {
                // The entries go to the view, and the original AppItem travels in the last field
                // so a click can open it.
                addViews(expendDataArray)
                setListener(object : ExpendViewV2.OnItemClickListener {
                    override fun onClick(position: Int, data: ExpendData) {
                        try {
                            launch {
                                // Opening the app waits 400 ms after the click.
                                delay(400)
                                AppLauncher.openApp(requireContext(), data.data as AppItem)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
        }
    }

    /**
     * Both banner areas update from a single presenter callback.
     */
    override fun showBanners(topBanners: List<BannerBean>?, bottomBanners: List<BannerBean>?) {
        showTopBanners(topBanners)
        showBottomBanners(bottomBanners)
    }

    /**
     * 刷新top banner
     */
    private fun showTopBanners(images: List<BannerBean>?) {
        // Set before the empty check, so an empty or single-banner list also turns off auto-play
        // for resumeCarousels.
        hasMultipleBanners = (images?.size ?: 0) > 1

        if (images.isNullOrEmpty()) {
            v<ConstraintLayout?>(ViewIds.topBannerLt)?.visibility = View.GONE
        } else {
            v<ConstraintLayout>(ViewIds.topBannerLt).visibility = View.VISIBLE
            // Rounds the banner corners by 10 dp across the full view bounds. The clip below
            // applies the rounded outline to the banner's content.
            val outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline?) {
                    if (outline != null) {
                        val left = 0
                        val top = 0
                        val right = view.width
                        val bottom = view.height
                        outline.setRoundRect(
                            left,
                            top,
                            right,
                            bottom,
                            AppUtils.dp2px(requireContext(), 10).toFloat()
                        )
                    }
                }
            }
            v<BGABanner>(ViewIds.banner).apply {
                setOutlineProvider(outlineProvider)
                clipToOutline = true
                setAdapter(object : BGABanner.Adapter<ImageView, BannerBean> {
                    @SuppressLint("CheckResult")
                    override fun fillBannerItem(
                        banner: BGABanner?,
                        itemView: ImageView,
                        model: BannerBean?,
                        position: Int
                    ) {
                        model?.let { bean ->
                            itemView.scaleType = ImageView.ScaleType.FIT_XY
                            GlideImageLoader.displayImageErro(
                                requireContext(),
                                bean.image,
                                itemView,
                                R.mipmap.ic_banner_default,
                                R.mipmap.common_picture_error51
                            )
                            itemView.setOnClickListenerWithTrigger {
                                // A banner with appType 0 opens its URL in the web provider. Any
                                // other type opens the app in infoAndVersionVo, and does nothing
                                // when that is null.
                                if (bean.appType == 0) {
                                    ARouter.getInstance().navigation(WebProvider::class.java)?.jumpToWeb(
                                        requireContext(),
                                        bean.title,
                                        bean.url
                                    )
                                } else {
                                    bean.infoAndVersionVo?.let { item ->
                                        AppLauncher.openApp(
                                            requireContext(),
                                            item
                                        )
                                    }
                                }

                            }
                        }
                    }
                })
            }
            val titles = images.map { it.title }
            v<BGABanner>(ViewIds.banner).apply {
                // Auto-play runs only with more than one banner, and the titles list matches the
                // images one to one.
                setAutoPlayAble(hasMultipleBanners)
                setData(images, titles)
            }
            v<ViewPagerIndicator>(ViewIds.banner_indicator).apply {
                if (hasMultipleBanners) {
                    visibility = View.VISIBLE
                    // The custom indicator follows the banner's inner ViewPager and is shown only
                    // for more than one banner.
                    setViewPager(v<BGABanner>(ViewIds.banner).viewPager, images.size)
                } else visibility = View.GONE
            }
            // Removes every child of the banner except its ViewPager, so the custom
            // ViewPagerIndicator is the only indicator left on screen.
            v<BGABanner>(ViewIds.banner).apply {
                children.forEach {
                    if (it !is ViewPager) {
                        removeView(it)
                    }
                }
            }
        }

    }

    /**
     * 刷新bottom banner
     */
    private fun showBottomBanners(images: List<BannerBean>?) {
        // The bottom pager is hidden for a null or empty list. Otherwise it gets a new adapter on
        // each call.
        if (images.isNullOrEmpty()) {
            v<ConstraintLayout?>(ViewIds.bottomBannerLt)?.visibility = View.GONE
        } else {
            v<ConstraintLayout?>(ViewIds.bottomBannerLt)?.visibility = View.VISIBLE
            val pager = v<ViewPager>(ViewIds.bottomViewPager)
            // The 30 is a raw pixel gap between pages, not dp.
            pager.pageMargin = 30
            pager.setAdapter(BannerPagerAdapter(requireContext(), images))
        }
    }

    /**
     * Turns messages into ticker lines and binds clicks to the message at the same position.
     * Messages with empty content are removed from the given list.
     */
    override fun showMessages(messages: MutableList<MessageBean>?) {
        val messageList = messages
        val noticeList: MutableList<String> = ArrayList()
        val iterator: MutableIterator<MessageBean>? = messageList?.iterator()
        val moduleMap = HashMap<CharSequence, String>()
        if (iterator != null) {
            while (iterator.hasNext()) {
                val it = iterator.next()
                val content = it.content ?: ""
                // Every message with content yields exactly one non-empty line, since
                // stripBracketPrefix never returns an empty string for non-empty input. This keeps
                // the ticker and the list in the same order.
                if (content.isNotEmpty())
                    // The new-year skin shows the text with any leading bracket tag removed. The
                    // normal skin swaps that tag for the module's own bracketed label.
                    if (Configuration.isNewYearSkin()) {
                        val s = when (it.moduleName ?: "") {
                            MessageType.Task.module -> stripBracketPrefix(content)
                            MessageType.INVEST.module -> stripBracketPrefix(content)
                            MessageType.SYSTEM.module -> stripBracketPrefix(content)
                            MessageType.FEEDBACK.module -> stripBracketPrefix(content)
                            MessageType.TRAVEL.module -> stripBracketPrefix(content)
                            MessageType.WARNING.module -> stripBracketPrefix(content)
                            else -> content
                        }
                        if (s.isNotEmpty()) {
                            moduleMap[s] = when (it.moduleName ?: "") {
                                MessageType.Task.module -> "任务消息"
                                MessageType.INVEST.module -> "跟投消息"
                                MessageType.SYSTEM.module -> "系统消息"
                                MessageType.FEEDBACK.module -> "意见反馈"
                                MessageType.TRAVEL.module -> "文旅资源"
                                MessageType.WARNING.module -> "客诉预警"
                                else -> "消息"
                            }
                            noticeList.add(s)
                        }

                    } else {
                        // For known modules, "【X】text" becomes the module label in brackets
                        // followed by "text". Unknown modules show the content unchanged.
                        val s = when (it.moduleName ?: "") {
                            MessageType.Task.module -> "【任务消息】${stripBracketPrefix(content)}"
                            MessageType.INVEST.module -> "【跟投消息】${stripBracketPrefix(content)}"
                            MessageType.SYSTEM.module -> "【系统消息】${stripBracketPrefix(content)}"
                            MessageType.FEEDBACK.module -> "【意见反馈】${stripBracketPrefix(content)}"
                            MessageType.TRAVEL.module -> "【文旅资源库】${stripBracketPrefix(content)}"
                            MessageType.WARNING.module -> "【客诉预警】${stripBracketPrefix(content)}"
                            else -> content
                        }
                        if (s.isNotEmpty()) {
                            moduleMap[s] = when (it.moduleName ?: "") {
                                MessageType.Task.module -> "任务消息"
                                MessageType.INVEST.module -> "跟投消息"
                                MessageType.SYSTEM.module -> "系统消息"
                                MessageType.FEEDBACK.module -> "意见反馈"
                                MessageType.TRAVEL.module -> "文旅资源"
                                MessageType.WARNING.module -> "客诉预警"
                                else -> "消息"
                            }
                            noticeList.add(s)
                        }
                    }
                else {
                    // Removing the empty message keeps messageList aligned index for index with
                    // noticeList, which the click handler relies on.
                    iterator.remove()
                }
            }
        }

        if (noticeList.isNotEmpty()) {
            v<RelativeLayout>(ViewIds.messageLt).visibility = View.VISIBLE
            v<ScrollTextView>(ViewIds.messageContentTv).apply {
                this.setList(noticeList)
                startScroll()
                setOnItemClickListener(object : ScrollTextView.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // Looks up the message by ticker position. This works only because empty
                        // messages were removed above.
                        val item = messageList!![position]
                        val extension = item.extension
                        val jsonObject: JSONObject? =
                            if (extension.isNullOrEmpty()) null else JSONObject(extension)
                        // Navigation needs parsed extension JSON, except for system and invest
                        // messages, which open their detail screen from the message alone. A
                        // message that matches neither case does nothing.
                        if (jsonObject != null
                            || item.moduleName == MessageType.SYSTEM.module
                            || item.moduleName == MessageType.INVEST.module
                        ) {
                            if (item.moduleName == MessageType.Task.module) {
                                val taskId = jsonObject!!.getString("taskId")
                                ARouter.getInstance().navigation(CommandProvider::class.java)?.openCommandUrl(
                                    requireContext(),
                                    taskId
                                )
                            } else if (item.moduleName == MessageType.SYSTEM.module
                                || item.moduleName == MessageType.INVEST.module
                            ) {
                                MessageDetailActivity.start(requireContext(), item)
                            } else if (item.moduleName == MessageType.FEEDBACK.module) {
                                val provider = ARouter.getInstance().navigation(HomeProvider::class.java)
                                val feedBackId = jsonObject!!.getString("feedBackId")
                                provider?.openHomeSearch(
                                    requireContext(), feedBackId ?: ""
                                )
                            } else if (item.moduleName == MessageType.TRAVEL.module) {
                                val resourceId = jsonObject!!.getString("resourceId")
                                val msgType = jsonObject.getString("msgType")
                                ARouter.getInstance().navigation(TravelProvider::class.java)?.openTravelDetail(
                                    requireContext(), resourceId, msgType == "1601"
                                )
                            } else if (item.moduleName == MessageType.WARNING.module) {
                                val taskId = jsonObject!!.getString("taskId")
                                ARouter.getInstance().navigation(CommandProvider::class.java)?.openCommandDetail(
                                    requireContext(),
                                    taskId
                                )
                            }
                            // Any message that passed the guard is marked read, whether or not a
                            // module branch matched.
                            mPresenter?.markMessageRead(item.id)
                        }
                    }
                })
            }
        } else {
            v<RelativeLayout>(ViewIds.messageLt).visibility = View.GONE
        }

    }

    /**
     * Only tells MainActivity to reset its apps data. Nothing happens when the host is not a
     * MainActivity.
     */
    override fun showAppProgress() {
        (activity as? MainActivity)?.resetAppsData()
    }

    /**
     * Tells the host activity first, then sets profileLoaded so later resumes refresh tokens and
     * counts, then sets the city icon.
     */
    override fun loadProfileDataSuccess() {
        (activity as? MainActivity)?.let {
            it.loadProfileDataSuccess()
        }

        profileLoaded = true
        updateUserCityIcon()

        launch {
            val presenter = mPresenter ?: return@launch
            val job = async { presenter.loadTaskWarnings() }
            val job2 = async { presenter.loadDocuments(true) }
            val job3 = async { presenter.loadOaHandleCounts() }
            job.await()
            job2.await()
            job3.await()
            // Push registration starts only after the warnings, documents and OA counts have all
            // finished loading.
            presenter.registerPush()
        }
    }

    /**
     * Chooses the header icon from the user's unit code. The first group of codes picks a city
     * from the organization path. The second group uses the service icon, and all others use the
     * default. White variants are used under the new-year skin.
     */
    private fun updateUserCityIcon() {
        when (UserHelper.getInstance().userBu) {
            "NH002", "NH004", "NH009" -> {
                // A missing user or job gives an empty path, which falls through to the default
                // city icon.
                val userBuDtl = UserHelper.getInstance().userInfo?.userJob?.orgPathName ?: ""
                setCityIcon(userBuDtl)
            }

            "NH003", "NH005" -> {
                if (Configuration.isNewYearSkin()) {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_brireno_service_white)
                } else {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_brireno_service)
                }
            }

            else -> {
                if (Configuration.isNewYearSkin()) {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_default_white)
                } else {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_default)
                }
            }
        }
    }

    /**
     * Asks for camera permission each time. Scanning opens only when it is granted, and a denial
     * does nothing.
     */
    private fun requestCameraAndScan() {
        RxPermissions(this).request(
            Manifest.permission.CAMERA
        ).subscribe {
            if (it) {
                startActivity(ScanActivity::class.java)
            }
        }
    }

    /**
     * 设置显示的城市
     *
     * @param newBuDtl 单位组织全名
     */
    private fun setCityIcon(newBuDtl: String) {
        // Sets the city icon from the first city name found in the organization path, in the order
        // listed. No match gives the default icon. White variants are used under the new-year
        // skin.
        if (Configuration.isNewYearSkin()) {
            // Order matters when a path contains two city names, because the earlier branch wins.
            when {
                newBuDtl.contains("成都") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_chengdu_white)
                }

                newBuDtl.contains("重庆") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_chongqing_white)
                }

                newBuDtl.contains("大连") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_dalian_white)
                }

                newBuDtl.contains("杭州") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_hangzhou_white)
                }

                newBuDtl.contains("嘉兴") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_jiaxing_white)
                }

                newBuDtl.contains("昆明") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_kunming_white)
                }

                newBuDtl.contains("南京") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_nanjing_white)
                }

                newBuDtl.contains("南宁") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_nanning_white)
                }

                newBuDtl.contains("宁波") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_ningbo_white)
                }

                newBuDtl.contains("沈阳") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_shenyang_white)
                }

                newBuDtl.contains("苏州") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_suzhou_white)
                }

                newBuDtl.contains("温州") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_wenzhou_white)
                }

                newBuDtl.contains("武汉") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_wuhan_white)
                }

                newBuDtl.contains("广佛") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_guangfo_white)
                }

                newBuDtl.contains("西安") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_xian_white)
                }

                else -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_default_white)
                }
            }
        } else {
            when {
                newBuDtl.contains("成都") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_chengdu)
                }

                newBuDtl.contains("重庆") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_chongqing)
                }

                newBuDtl.contains("大连") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_dalian)
                }

                newBuDtl.contains("杭州") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_hangzhou)
                }

                newBuDtl.contains("嘉兴") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_jiaxing)
                }

                newBuDtl.contains("昆明") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_kunming)
                }

                newBuDtl.contains("南京") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_nanjing)
                }

                newBuDtl.contains("南宁") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_nanning)
                }

                newBuDtl.contains("宁波") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_ningbo)
                }

                newBuDtl.contains("沈阳") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_shenyang)
                }

                newBuDtl.contains("苏州") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_suzhou)
                }

                newBuDtl.contains("温州") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_wenzhou)
                }

                newBuDtl.contains("武汉") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_wuhan)
                }

                newBuDtl.contains("广佛") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_guangfo)
                }

                newBuDtl.contains("西安") -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_xian)
                }

                else -> {
                    v<ImageView>(ViewIds.cityIv).setImageResource(R.mipmap.ic_city_default)
                }
            }
        }

    }

    /**
     * 设置格式化的金额文本，支持单位小字显示
     */
    private fun setAmountText(amount: Double, textView: TextView, style: Int = 0) {
        // Combines formatAmount and getAmountUnit and styles the unit by style: 1 makes the unit
        // 0.6 size, 2 makes it gray at 0.8 size, and any other value gives plain text.
        val mainText = formatAmount(amount)
        val unit = getAmountUnit(amount)

        // 处理异常值
        if (mainText == "--") {
            // The placeholder is shown with no unit appended.
            textView.text = "--"
            return
        }

        val fullTextWithUnit = "$mainText$unit"

        when (style) {
            1 -> {
                // 使用SpannableString为单位设置大小
                val spannableString = SpannableString(fullTextWithUnit)

                // 为单位设置小字号（整个单位作为一个整体）
                val unitStart = mainText.length
                // The span covers only the unit. For "2.50万" that is from index 4 to index 5,
                // because mainText has 4 characters.
                val unitEnd = fullTextWithUnit.length
                // SPAN_INCLUSIVE_EXCLUSIVE means text inserted at the unit's start would take the
                // smaller size, but text appended after it would not.
                spannableString.setSpan(
                    RelativeSizeSpan(0.6f), // 单位字号为主文字的0.6倍
                    unitStart,
                    unitEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                textView.text = spannableString
            }

            2 -> {
                // 使用SpannableString为单位设置颜色和大小
                val spannableString = SpannableString(fullTextWithUnit)

                // 为单位设置颜色和小字号（整个单位作为一个整体）
                val unitStart = mainText.length
                val unitEnd = fullTextWithUnit.length
                // The gray color and the smaller size are set on the same range, so both apply to
                // the unit together.
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#666666")),
                    unitStart,
                    unitEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    RelativeSizeSpan(0.8f), // 单位字号为主文字的0.8倍
                    unitStart,
                    unitEnd,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                textView.text = spannableString
            }

            else -> {
                // Default style, with number and unit at the same size, for example "1,234.50元".
                textView.text = fullTextWithUnit
            }
        }
    }

    /**
     * Reloads the frequent apps after the app menu, opened with request 100, returns RESULT_OK.
     * Any error from the reload is swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
            launch {
                try {
                    mPresenter?.refreshApps(false)
                } catch (ex: Exception) {

                }
            }

    }


    /**
     * Removes a leading bracket tag. For example, "【A】text" becomes "text".
     */
    private fun stripBracketPrefix(content: String?): String {
        if (content.isNullOrEmpty()) return ""
        val start = "【"
        val end = "】"
        // The string must start with 【 and have 】 before its last character. "【A】" alone, or text
        // without a leading tag, is returned unchanged, so the result is never empty for non-empty
        // input.
        return if (content.startsWith(start) && content.contains(end) && content.indexOf(end) < content.length - 1) {
            content.substring(content.indexOf(end) + 1)
        } else content
    }


}
