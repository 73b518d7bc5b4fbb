/*
 * Builds the Discover screen: initView sets up the header, then loads the app menu, the bottom
 * banner and, when the user's feature permissions allow, the document and course sections. Each
 * section is first filled from the local database inside a coroutine and then refreshed over the
 * network through RxJava callbacks, which write the fresh list back to the database. Section
 * visibility drives updateEmptyState, and adapter contents drive adjustAppBarLayout. The
 * AppBarLayout offset listener keeps toolbarState, which together with hasMultipleBanners decides
 * whether the banner auto-plays across pause, resume and hide events.
 */
package com.brireno.oneapp.ui.v2

import android.graphics.Color
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.bingoogolapple.bgabanner.BGABanner

import com.alibaba.android.arouter.launcher.ARouter
import com.baidu.mobstat.StatService
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.auth.FeaturesEnum
import com.brireno.modulebase.auth.FeaturesUtils
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseCallBack
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.AppUtils
import com.brireno.modulebase.utils.BuildConfigHelper
import com.brireno.modulebase.utils.StatusBarUtils
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulebase.utils.rx.RxSchedulers
import com.brireno.modulebase.view.LockableNestedScrollView
import com.brireno.modulebase.view.ViewPagerIndicator
import com.brireno.modulerouter.provider.WebProvider
import com.brireno.moduleweb.ui.TokensUtils
import com.brireno.oneapp.R
import com.brireno.oneapp.ViewIds
import com.brireno.oneapp.db.AppDatabaseHolder
import com.brireno.oneapp.state.PanelState
import com.brireno.oneapp.net.DataManager
import com.brireno.oneapp.net.data.AppGroupItem
import com.brireno.oneapp.net.data.AppItem
import com.brireno.oneapp.net.data.BannerBean
import com.brireno.oneapp.net.data.Course
import com.brireno.oneapp.net.data.Document
import com.brireno.oneapp.ui.DocumentHistoryActivity
import com.brireno.oneapp.ui.adapter.AppPagerAdapter
import com.brireno.oneapp.ui.adapter.CourseAdapter
import com.brireno.oneapp.ui.adapter.DocumentAdapter
import com.brireno.oneapp.ui.app.AppLauncher
import com.brireno.oneapp.ui.search.SearchActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

/**
 * Every helper here looks views up through requireView, so each one must run while the fragment's
 * view exists, and that includes the coroutine and network callbacks that finish later.
 */
class DiscoverFragment : BaseFragment() {

    /**
     * Stays null unless initDocuments runs, which needs the DiscoverDocument permission. While it
     * is null, the safe calls skip setDocuments, and adjustAppBarLayout counts the document
     * section as empty.
     */
    private var documentAdapter: DocumentAdapter? = null
    private var courseAdapter: CourseAdapter? = null
    /**
     * Becomes true once a banner list with more than one entry is set up and is never set back to
     * false here. setupBanner, onHiddenChanged, onPause and onResume all check it before starting
     * or stopping auto-play.
     */
    private var hasMultipleBanners: Boolean = false
    /**
     * Holds null until the first offset callback arrives. onResume and onHiddenChanged restart
     * auto-play only when this is EXPANDED, so auto-play cannot resume before the app bar has
     * reported its offset.
     */
    private var toolbarState: PanelState? = null

    /**
     * Reads every banner row off the main thread but uses only the APP_HP_BOTTOM list of the first
     * row. If the table is null or empty, the whole banner block is hidden.
     */
    private fun getBanners() {
        launch {
            val data = withContext(Dispatchers.IO) {
                val db = AppDatabaseHolder.getDatabase(requireContext())
                db.bannerDao().getAll()
            }
            if (!data.isNullOrEmpty()) {
                val bottomBanner = data[0].APP_HP_BOTTOM
                setupBanner(bottomBanner)
            } else {
                view?.findViewById<ConstraintLayout>(ViewIds.bannerLayout)?.visibility = View.GONE
            }
        }
    }

    /**
     * Sets up the banner pager in a fixed order: rounded clipping, then the item binder, then the
     * data with titles, then the external indicator, then removal of the banner's own extra
     * children, and finally auto-play. A null or empty list hides the block instead.
     */
    private fun setupBanner(banners: List<BannerBean>?) {
        if (banners == null || banners.isEmpty()) {
            view?.findViewById<ConstraintLayout>(ViewIds.bannerLayout)?.visibility = View.GONE
            return
        }

        // With exactly one banner the flag stays false, so the single image never auto-plays and
        // the lifecycle hooks leave it alone.
        if (banners.size > 1) {
            hasMultipleBanners = true
        }

        requireView().findViewById<BGABanner>(ViewIds.banner)?.setOnPageChangeListener(PageChangeListener())
        // The outline is recomputed from the view's current width and height, and its corner
        // radius is 10 dp converted to pixels. With clipToOutline set just below, each banner
        // image is cut to that rounded rectangle at whatever size the view has.
        val bannerOutlineProvider: ViewOutlineProvider = object :
            ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline?) {
                outline?.setRoundRect(0, 0, view.width, view.height, AppUtils.dp2px(context!!, 10))
            }
        }
        requireView().findViewById<BGABanner>(ViewIds.banner)?.outlineProvider = bannerOutlineProvider
        requireView().findViewById<BGABanner>(ViewIds.banner)?.clipToOutline = true
        // Binds each BannerBean to an ImageView. The image is stretched with FIT_XY and loaded
        // with a default placeholder and a separate error image. A click with appType 0 opens the
        // item's url in the web module found through ARouter. Any other appType launches the
        // native app described by infoAndVersionVo. A missing url or missing app info makes the
        // click do nothing.
        requireView().findViewById<BGABanner>(ViewIds.banner)?.setAdapter(BGABanner.Adapter<ImageView, BannerBean> { _, itemView, itemData, _ ->
            if (itemData != null) {
                itemView?.scaleType = ImageView.ScaleType.FIT_XY
                GlideImageLoader.displayImageErro(
                    context!!,
                    itemData.image,
                    itemView,
                    R.mipmap.ic_banner_default,
                    R.mipmap.common_picture_error51
                )

                itemView?.setOnClickListenerWithTrigger(action = {
                    if (itemData.appType == 0) {
                        if (!itemData.url.isNullOrEmpty()) {
                            val webProvider = ARouter.getInstance().navigation(WebProvider::class.java)
                            webProvider?.jumpToWeb(
                                context!!, itemData.title,
                                itemData.url
                            )
                        }
                    } else {
                        //原生
                        if (itemData.infoAndVersionVo != null) {
                            AppLauncher.openApp(context!!,itemData.infoAndVersionVo!!);
                        }
                    }
                })
            }
        })
        // The titles are collected in the same order as the banners, so the tip at index i belongs
        // to banner i when both go to setData.
        val tips = ArrayList<String>()
        for (item in banners) {
            tips.add(item.title)
        }
        requireView().findViewById<BGABanner>(ViewIds.banner)?.setData(banners, tips)
        // The separate bannerIndicator follows the banner's inner ViewPager and is told the page
        // count, so it shows one mark per banner.
        requireView().findViewById<ViewPagerIndicator>(ViewIds.bannerIndicator)?.setViewPager(requireView().findViewById<BGABanner>(ViewIds.banner)?.viewPager, banners.size)

        //移除除 ViewPager 外的子 View
        requireView().findViewById<BGABanner>(ViewIds.banner)?.let {
            // Removes every child of the banner except its ViewPager. The banner then shows only
            // the pages, and paging position is shown by the separate bannerIndicator wired up
            // above.
            it.children.forEach { child ->
                if (child !is ViewPager) {
                    requireView().findViewById<BGABanner>(ViewIds.banner)?.removeView(child)
                }
            }
        }

        // Auto-play is turned on only when there is more than one banner.
        requireView().findViewById<BGABanner>(ViewIds.banner)?.setAutoPlayAble(hasMultipleBanners)

    }

    /**
     * Sets up a two-column course grid. The refresh text forces a network reload that replaces the
     * list. The more text opens the course list page in the web module and records a statistics
     * event. The section is then filled from the cache.
     */
    private fun initCourses() {
        courseAdapter = CourseAdapter(requireContext(), useV2Layout = true, null, refreshNow = false)
        requireView().findViewById<RecyclerView>(ViewIds.courseRv)?.layoutManager =
            GridLayoutManager(requireContext(), 2)
        requireView().findViewById<RecyclerView>(ViewIds.courseRv)?.adapter = courseAdapter

        requireView().findViewById<TextView>(ViewIds.courseRefreshTv)?.setOnClickListenerWithTrigger(action = {
            loadCourses(true)
        })

        requireView().findViewById<TextView>(ViewIds.courseMoreTv)?.setOnClickListenerWithTrigger(action = {
            val webProvider = ARouter.getInstance().navigation(WebProvider::class.java)
            webProvider?.jumpToWeb(
                requireContext(),
                "热门课程",  TokensUtils.yxtMoreUrl
            )

            StatService.onEvent(requireContext(), "event5002", "热门课程")
        })

        // The cache is read only after the adapter is attached, because loadCoursesFromDB pushes
        // the cached rows into courseAdapter.
        loadCoursesFromDB()
    }

    /**
     * Wires the "more" action for documents, attaches a vertical list adapter and fills it from
     * the cache, which in turn triggers a network refresh.
     */
    private fun initDocuments() {
        requireView().findViewById<TextView>(ViewIds.documentMoreTv)?.setOnClickListenerWithTrigger(action = {
            //最新文档
            val webProvider = ARouter.getInstance().navigation(WebProvider::class.java)

            val heroku = BuildConfigHelper.getUrl()

            val url = if (heroku != null && heroku.contains("app.example")) {
                "http://oa.example:8096/kms/knowledge/mobile/mportal/index.jsp?type=docPublishTime"
            } else {
                "http://testoa.example:9096/kms/knowledge/mobile/mportal/index.jsp?type=docPublishTime"
            }

            webProvider?.jumpToWeb(
                requireContext(),
                "最新文档", url
            )

            StatService.onEvent(requireContext(), "event5001", "知识文档")
        })

        // The adapter must exist before loadDocumentFromDB runs, or the cached documents would be
        // dropped by the null-safe call.
        documentAdapter = DocumentAdapter(requireContext())
        requireView().findViewById<RecyclerView>(ViewIds.documentRv)?.layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(ViewIds.documentRv)?.adapter = documentAdapter

        loadDocumentFromDB()
    }

    /**
     * adjustAppBarLayout runs first, while both adapters are still null, so the header starts out
     * fixed (NO_SCROLL). It is re-evaluated each time a network load succeeds. A section whose
     * permission is missing never gets an adapter and always counts as empty.
     */
    private fun initSections() {
        adjustAppBarLayout()

        if (FeaturesUtils.hasPermission(FeaturesEnum.DiscoverDocument)) {
            initDocuments()
        }

        if (FeaturesUtils.hasPermission(FeaturesEnum.DiscoverCourse)) {
            initCourses()
        }
    }

    /**
     * Fetches recommended courses, and only a response code of "0000" is acted on. With isRefresh
     * true, the network list replaces what is shown and sets the section's visibility. With
     * isRefresh false, the cached rows stay on screen. In both cases the cache is overwritten with
     * the response. On failure the callback does nothing, so whatever is on screen stays.
     */
    private fun loadCourses(isRefresh: Boolean) {
        val observer =
            DataManager.getOrCreate(requireContext()).getRecommendCourses().compose(RxSchedulers.compose())
        val disposable = object : ResponseCallBack<ResponseModel<List<Course>>>() {
            override fun success(data: ResponseModel<List<Course>>) {
                if (data.code == "0000") {
                    val content = data.body

                    if (isRefresh) {
                        if (content.isNullOrEmpty()) {
                            requireView().findViewById<LinearLayout>(ViewIds.hotClassLl)?.visibility = View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(ViewIds.hotClassLl)?.visibility = View.VISIBLE
                        }
                        courseAdapter?.setCourses(content)
                        updateEmptyState()
                    }

                    // The cache write runs on IO and nothing waits for it. deleteAll runs before
                    // insertAll, so an empty or null body leaves the course table empty, and the
                    // next loadCoursesFromDB will then fetch from the network with isRefresh true.
                    launch(Dispatchers.IO) {
                        val db = AppDatabaseHolder.getDatabase(context!!)
                        db.courseDao().deleteAll()
                        if (!content.isNullOrEmpty()) {
                            db.courseDao().insertAll(content)
                        }
                    }
                    // Runs after the adapter may have changed, so the collapse rule reflects the
                    // current course and document data.
                    adjustAppBarLayout()
                }
            }

            override fun failure(code: Int, message: String) {
            }
        }
        // The subscription is also registered through addDisposable along with the fragment's
        // other subscriptions.
        observer.subscribe(disposable)
        addDisposable(disposable)
    }

    /**
     * Shows cached courses first. If the cache is empty, it loads from the network with isRefresh
     * true so the result appears on screen. Otherwise it shows at most four cached rows (six
     * cached rows display as indices 0 to 3) and refreshes quietly with isRefresh false, so new
     * data shows up only on a later cache read.
     */
    private fun loadCoursesFromDB() {
        launch {
            val data = withContext(Dispatchers.Default) {
                val db = AppDatabaseHolder.getDatabase(requireContext())
                db.courseDao().getAll()

            }
            if (data.isNullOrEmpty()) {
                loadCourses(true)
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.hotClassLl)?.visibility = View.VISIBLE
                if (data.size > 4) {
                    courseAdapter?.setCourses(data.subList(0, 4))
                } else {
                    courseAdapter?.setCourses(data)
                }
                loadCourses(false)
            }

            // In the empty-cache branch hotClassLl is not touched here, so this check uses the
            // section's current visibility. loadCourses updates the empty state again when the
            // network call succeeds.
            updateEmptyState()
        }
    }

    /**
     * Unlike loadCourses, a successful response here always replaces the displayed documents and
     * their section visibility, and then overwrites the document cache in the same
     * delete-then-insert way.
     */
    private fun loadDocument() {
        val observer = DataManager.getOrCreate(requireContext()).getKnowledgeDocuments().compose(RxSchedulers.compose())
        val disposable = object : ResponseCallBack<ResponseModel<List<Document>>>() {
            override fun success(data: ResponseModel<List<Document>>) {
                if (data.code == "0000") {
                    val documents = data.body
                    documentAdapter?.setDocuments(documents)
                    if (documents.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayout>(ViewIds.documentLt)?.visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(ViewIds.documentLt)?.visibility = View.VISIBLE
                    }
                    updateEmptyState()

                    // The adapter and visibility are updated before this write starts, so the UI
                    // does not depend on the database write finishing.
                    launch(Dispatchers.IO) {
                        val db = AppDatabaseHolder.getDatabase(context!!)
                        db.documentDao().deleteAll()
                        if (!documents.isNullOrEmpty()) {
                            db.documentDao().insertAll(documents)
                        }
                    }
                    adjustAppBarLayout()
                }

            }

            override fun failure(code: Int, message: String) {
            }
        }
        observer.subscribe(disposable)
        addDisposable(disposable)
    }

    /**
     * Shows whatever the document cache holds, even nothing, sets the section's visibility and
     * empty state from it, and then always requests fresh documents from the network.
     */
    private fun loadDocumentFromDB() {
        launch {
            val data = withContext(Dispatchers.Default) {
                val db = AppDatabaseHolder.getDatabase(requireContext())
                db.documentDao().getAll()
            }
            if (data.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(ViewIds.documentLt)?.visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(ViewIds.documentLt)?.visibility = View.VISIBLE
            }
            updateEmptyState()
            documentAdapter?.setDocuments(data)
            loadDocument()
        }
    }

    /**
     * When Configuration reports the seasonal skin, this shows the extra header and background
     * image, hides the divider, swaps the toolbar icons for white versions, turns the subtitle
     * white and sets fixed background colours on the app bar and section containers. Otherwise the
     * layout's own defaults are left in place.
     */
    private fun applyNewYearSkin() {
        if (Configuration.isNewYearSkin()) {
            requireView().findViewById<LinearLayout>(ViewIds.discoverHeaderLt)?.visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.bannerBg)?.visibility = View.VISIBLE
            requireView().findViewById<View>(ViewIds.closeDivideLine)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.toolbarClose)?.setBackgroundResource(R.mipmap.bg_profile_discover_header)
            requireView().findViewById<ImageView>(ViewIds.searchIv)?.setImageResource(R.mipmap.ic_search_white)
            requireView().findViewById<ImageView>(ViewIds.historyIv)?.setImageResource(R.mipmap.ic_discover_history_white)
            requireView().findViewById<ImageView>(ViewIds.headerHistoryIv)?.setImageResource(R.mipmap.ic_discover_history_white)
            requireView().findViewById<TextView>(ViewIds.subTitleTv)?.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.common_color_white
                )
            )
            requireView().findViewById<AppBarLayout>(ViewIds.appBarLayout)?.setBackgroundColor(Color.parseColor("#FCF1E0"))
            requireView().findViewById<RelativeLayout>(ViewIds.headerRl)?.setBackgroundColor(Color.parseColor("#FCF1E0"))
            requireView().findViewById<LinearLayout>(ViewIds.menuLl)?.setBackgroundColor(Color.parseColor("#FFFCF5"))
            requireView().findViewById<View>(ViewIds.menuDivider)?.setBackgroundColor(Color.parseColor("#FCF1E0"))
            requireView().findViewById<LinearLayout>(ViewIds.hotClassLl)?.setBackgroundColor(Color.parseColor("#FFFCF5"))
            requireView().findViewById<RelativeLayout>(ViewIds.hotClassTitleRl)?.setBackgroundColor(Color.parseColor("#FFFCF5"))
            requireView().findViewById<LinearLayout>(ViewIds.emptyLl)?.setBackgroundColor(Color.parseColor("#FFFCF5"))
        }
    }

    /**
     * Shows the placeholder and locks scrolling when neither section is VISIBLE. GONE, INVISIBLE
     * and a view that cannot be found all count as not visible. Example: documents GONE and
     * courses VISIBLE gives a hidden placeholder and scrolling on. Both GONE gives the placeholder
     * shown and scrolling locked.
     */
    private fun updateEmptyState() {
        if (requireView().findViewById<View>(ViewIds.documentLt)?.visibility != View.VISIBLE &&
            requireView().findViewById<View>(ViewIds.hotClassLl)?.visibility != View.VISIBLE
        ) {
            requireView().findViewById<LinearLayout>(ViewIds.emptyLl)?.visibility = View.VISIBLE
            requireView().findViewById<LockableNestedScrollView>(ViewIds.scrollView)?.setScrollingEnabled(false)
        } else {
            requireView().findViewById<LinearLayout>(ViewIds.emptyLl)?.visibility = View.GONE
            requireView().findViewById<LockableNestedScrollView>(ViewIds.scrollView)?.setScrollingEnabled(true)
        }
    }

    /**
     * Looks for groups whose name equals the literal and keeps the list of the last such group
     * that has a non-empty list. If no group qualifies, the menu pager is hidden. The page
     * indicator appears only when the adapter reports more than one page.
     */
    private fun setupMenuPager(data: MutableList<AppGroupItem>) {
        var appList = ArrayList<AppItem>()
        for (it in data) {
            if (it.name == "发现") {
                if (it.list != null && it.list!!.isNotEmpty()) {
                    appList = it.list!!
                }
            }
        }

        if (appList.isEmpty()) {
            requireView().findViewById<ViewPager>(ViewIds.menu_viewpager)?.visibility = View.GONE
        } else {
            requireView().findViewById<ViewPager>(ViewIds.menu_viewpager)?.visibility = View.VISIBLE
            val pagerAdapter = AppPagerAdapter(requireContext(), appList)
            requireView().findViewById<ViewPager>(ViewIds.menu_viewpager)?.adapter = pagerAdapter
            if (pagerAdapter.count > 1) {
                requireView().findViewById<ViewPagerIndicator>(ViewIds.appIndicator)?.visibility = View.VISIBLE
                requireView().findViewById<ViewPagerIndicator>(ViewIds.appIndicator)?.setViewPager(
                    requireView().findViewById<ViewPager>(
                        ViewIds.menu_viewpager
                    ), pagerAdapter.count
                )
            } else {
                requireView().findViewById<ViewPagerIndicator>(ViewIds.appIndicator)?.visibility = View.GONE
            }
        }
    }

    /**
     * Lets the header collapse (scroll, exit until collapsed, snap) whenever either adapter holds
     * data. It keeps the header fixed only when both the documents and the courses are null or
     * empty. Example: no documents but three courses gives the collapsing flags.
     */
    private fun adjustAppBarLayout() {
        val layoutParams =
            requireView().findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbar)
                ?.layoutParams as AppBarLayout.LayoutParams
        if (documentAdapter?.mDatas.isNullOrEmpty()) {
            if (courseAdapter?.mDatas.isNullOrEmpty()) {
                //不折叠
                layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
            } else {
                //折叠
                layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            }
        } else {
            //折叠
            layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        }
        // Assigning the params back makes the toolbar request a new layout, which is how the
        // changed scroll flags take effect.
        requireView().findViewById<CollapsingToolbarLayout>(ViewIds.collapsingToolbar)?.layoutParams = layoutParams
    }

    /**
     * Runs the setup in order: header text and icons, status-bar padding, the skin, then the app
     * menu, the banner and the content sections, then the offset listener and the click handlers.
     */
    override fun initView() {
        requireView().findViewById<TextView>(ViewIds.subTitleTv)?.text = "发现"
        requireView().findViewById<ImageView>(ViewIds.headerHistoryIv)?.setImageResource(R.mipmap.ic_discover_history)
        // Top padding equal to the status-bar height keeps the toolbar content clear of the status
        // bar.
        requireView().findViewById<LinearLayout>(ViewIds.toolbarOpen)
            ?.setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)
        requireView().findViewById<LinearLayout>(ViewIds.toolbarClose)
            ?.setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)
        requireView().findViewById<LinearLayout>(ViewIds.discoverHeaderLt)
            ?.setPadding(0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, 0)

        // The skin is applied before any data loads, so sections that later become visible already
        // carry the skin's backgrounds.
        applyNewYearSkin();

        getAppsFromDB()

        getBanners()

        initSections()

        // The value named state is the app bar's vertical offset. Zero means fully expanded and
        // hides the collapsed toolbar. A magnitude at or beyond totalScrollRange means collapsed.
        // Anything in between is the intermediate state. Example: with a range of 300, an offset
        // of -150 gives the intermediate state and -300 gives collapsed. Views change only when
        // the state actually changes.
        requireView().findViewById<AppBarLayout>(ViewIds.appBarLayout)?.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, state: Int) {
                if (state == 0) {
                    if (toolbarState != PanelState.EXPANDED) {
                        toolbarState = PanelState.EXPANDED
                        requireView().findViewById<LinearLayout>(ViewIds.toolbarClose)?.visibility =  View.GONE
                    }
                } else {
                    val abs = abs(state)
                    if (abs >= appBarLayout.totalScrollRange) {
                        if (toolbarState != PanelState.COLLAPSED) {
                            toolbarState = PanelState.COLLAPSED
                            requireView().findViewById<LinearLayout>(ViewIds.toolbarClose)?.visibility = View.VISIBLE
                        }
                    } else {
                        if (toolbarState != PanelState.INTERNEDIATE) {
                            toolbarState = PanelState.INTERNEDIATE
                            requireView().findViewById<LinearLayout>(ViewIds.toolbarClose)?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        })

        // The search text and the search icon both open SearchActivity, and the two history icons
        // below both open DocumentHistoryActivity, so the same action works from the expanded and
        // the collapsed header.
        requireView().findViewById<TextView>(ViewIds.searchTv)?.setOnClickListenerWithTrigger(action = {
            startActivity(SearchActivity::class.java)
        })
        requireView().findViewById<ImageView>(ViewIds.searchIv)?.setOnClickListenerWithTrigger(action = {
            startActivity(SearchActivity::class.java)
        })
        requireView().findViewById<ImageView>(ViewIds.historyIv)?.setOnClickListenerWithTrigger(action = {
            startActivity(DocumentHistoryActivity::class.java)
        })
        requireView().findViewById<ImageView>(ViewIds.headerHistoryIv)?.setOnClickListenerWithTrigger(action = {
            startActivity(DocumentHistoryActivity::class.java)
        })
    }

    /**
     * Auto-play stops when the fragment is hidden. When it is shown again, auto-play restarts only
     * if the header is fully expanded. A banner that never had more than one page is left alone.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hasMultipleBanners) {
            if (hidden) {
                requireView().findViewById<BGABanner>(ViewIds.banner)?.stopAutoPlay()
            } else {
                if (toolbarState == PanelState.EXPANDED) {
                    requireView().findViewById<BGABanner>(ViewIds.banner)?.startAutoPlay()
                }
            }
        }
    }

    /**
     * Auto-play stops on pause whatever the toolbar state is. onResume restarts it under the same
     * expanded-header rule as onHiddenChanged.
     */
    override fun onPause() {
        super.onPause()
        if (hasMultipleBanners) {
            requireView().findViewById<BGABanner>(ViewIds.banner)?.stopAutoPlay()
        }
    }

    override fun onResume() {
        super.onResume()
        if (hasMultipleBanners && toolbarState == PanelState.EXPANDED) {
            requireView().findViewById<BGABanner>(ViewIds.banner)?.startAutoPlay()
        }
    }

    /**
     * Reads the cached app groups off the main thread and builds the menu from the first row's
     * full group list. A null or empty table leaves the menu pager as the layout defines it.
     */
    fun getAppsFromDB() {
        launch {
            val groups = withContext(Dispatchers.IO) {
                val db = AppDatabaseHolder.getDatabase(requireContext())
                db.appDao().getAll()
            }
            if (!groups.isNullOrEmpty()) {
                groups[0].all?.let { setupMenuPager(it) }
            }
        }
    }

    /**
     * BaseFragment inflates this layout, and every ViewIds lookup above must exist in it, or the
     * safe calls silently skip that view.
     */
    override fun getLayoutID() = R.layout.fragment_discover_layout

    /**
     * A nested class rather than an inner one, so it holds no reference to the fragment. Each of
     * its callbacks is empty, so page changes trigger no extra work.
     */
    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    }

}
