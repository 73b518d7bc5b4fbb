/*
 * Shows a three-tab screen backed by the map, list and rank fragments, and fills it with project
 * data fetched once at startup. init wires the back button and calls setupViews, which must create
 * the fragments before getProjectList runs, because convertData later calls homeFragment and
 * projectItemsFragment. Fetched projects are filtered by name and permission, then grouped by
 * orgcode on a background dispatcher into per-city totals and project lists. The results go to
 * CityCache and the fragments on the main thread, and onDestroy clears CityCache and cancels the
 * activity's coroutines.
 */
package com.brireno.moduleprojecttracker.activity

import android.widget.TextView
import androidx.fragment.app.Fragment
import app.projectdetail.channel.ProjectMapFragment
import app.projectdetail.channel.ProjectListFragment
import app.projectdetail.channel.ProjectRankFragment
import app.util.CityCache
import app.util.PinyinInitials
import app.tracker.module.LayoutIds
import app.tracker.module.ViewIds
import com.google.android.material.tabs.TabLayout
import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L
import com.brireno.modulebase.view.NoScrollViewPager
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutines started with launch use the MainScope dispatcher, so code outside withContext runs on
 * the main thread until cancel() in onDestroy.
 */
class OldTrackerHomeActivity  : BaseActivity(), CoroutineScope by MainScope() {

    private lateinit var homeFragment: ProjectMapFragment
    private lateinit var projectItemsFragment: ProjectListFragment
    private lateinit var projectRankFragment: ProjectRankFragment
    /**
     * The order of this list is the tab order, and it must match the titles array in setupViews.
     */
    private val fragments = arrayListOf<Fragment>()

    override fun getLayoutID(): Int {
        //设置布局
        return LayoutIds.activityOldTrackerHome
    }


    /**
     * Returns at once: the work runs in a separate coroutine, so exceptions thrown inside it are
     * not caught by the try in getProjectList.
     */
    private fun convertData(projectBeans: List<ProjectBean>?) {
        var totalSignAmount = 0.0
        var totalSignHouses = 0
        // The top-level permission is read once, and a top-level user skips the per-city check
        // below.
        val isTopPermission = AuthUtils.isTopPermission()
        launch {
            val cityMap = hashMapOf<String, CityBean>()
            val projectMap = hashMapOf<String, MutableList<ProjectBean>>()
            withContext(Dispatchers.Default){
                projectBeans?.forEach { projectBean ->
                    val orgCode = projectBean.orgcode
                    // Projects with a null or empty orgcode, or with a name matched by
                    // isExcludedOrgName, count toward neither a city nor the totals.
                    if (orgCode.isNullOrEmpty() || isExcludedOrgName(projectBean.orgname)) return@forEach
                    if (!isTopPermission && !AuthUtils.hasCityPermission(projectBean.orgcode)) return@forEach

                    if (cityMap.containsKey(orgCode)) {
                        cityMap[orgCode]?.let { cityData ->
                            cityData.signamount += projectBean.yesterdaysignamount ?: 0.0
                            cityData.projectCount += 1
                            cityData.signhouses += projectBean.yesterdaysignhouses ?: 0
                            // A city keeps the coordinates of its first project unless either is
                            // null; then a later project's lat and lng replace both, and they may
                            // also be null.
                            if (cityData.lat == null || cityData.lng == null) {
                                cityData.lat = projectBean.lat
                                cityData.lng = projectBean.lng
                            }
                            // projectMap always has a key wherever cityMap does, because both are
                            // set together below, so the fallback list is never the one used.
                            val projectList = if (projectMap.containsKey(orgCode)) {
                                projectMap[orgCode]!!
                            } else {
                                arrayListOf()
                            }
                            projectList.add(projectBean)
                        }
                    } else {
                        // Null amounts count as zero. For example, two projects of one org with
                        // amounts 10.0 and null and houses 2 and 3 give signamount 10.0,
                        // signhouses 5 and projectCount 2.
                        val cityBean = CityBean(
                            orgcode = orgCode,
                            orgname = projectBean.orgname,
                            city = projectBean.city ?: "",
                            data_date = projectBean.data_date,
                            lng = projectBean.lng,
                            lat = projectBean.lat,
                            signamount = projectBean.yesterdaysignamount ?: 0.0,
                            signhouses = projectBean.yesterdaysignhouses ?: 0,
                            projectCount = 1
                        )
                        val projectList = arrayListOf(projectBean)
                        cityMap[orgCode] = cityBean
                        projectMap[orgCode] = projectList
                    }
                    // Totals include only projects that passed both filters.
                    totalSignAmount += projectBean.yesterdaysignamount ?: 0.0
                    totalSignHouses += projectBean.yesterdaysignhouses ?: 0
                }
                val cityData = arrayListOf<CityBean>()
                cityData.addAll(cityMap.values)
                if (cityData.size > 1) {
                    cityData.sortWith(CityNameComparator())
                }
                // cityList is assigned on the background dispatcher, while cityMap and projectMap
                // are assigned after the switch back to the main thread.
                CityCache.cityList = cityData
            }
            CityCache.cityMap = cityMap
            CityCache.projectMap = projectMap
            homeFragment.updateData(totalSignAmount, totalSignHouses,cityMap,projectMap)
            projectItemsFragment.loadCityAndProjects()
        }

    }


    /**
     * Matches by substring, so any org name that contains one of the four fixed strings is
     * excluded. A null name becomes empty and is never excluded.
     */
    private fun isExcludedOrgName(name: String?): Boolean {
        val orgName = name ?: ""
        return (orgName.contains("总部")
                || orgName.contains("上海")
                || orgName.contains("济南")
                || orgName.contains("其他"))
    }

    // Sorts cities by the first two pinyin initials of their name, Chongqing keyed as "cq"
    private class CityNameComparator:Comparator<CityBean>{
        /**
         * If the initials are shorter than two characters, the full org name is compared instead,
         * so such names sort by raw string order against two-letter keys. Null cities compare as
         * empty strings.
         */
        override fun compare(o1: CityBean?, o2: CityBean?): Int {
            var prefix1 = o1?.orgname?:""
            val prefix3 = PinyinInitials.getInstance().initials(o1?.orgname?:"")
            if (prefix3.length > 1)  prefix1 = prefix3.substring(0,2)
            if (o1?.orgname?.contains("重庆") == true) prefix1 = "cq"

            var prefix2 = o2?.orgname?:""
            val prefix4 = PinyinInitials.getInstance().initials(o2?.orgname?:"")
            if (prefix4.length > 1)  prefix2 = prefix4.substring(0,2)
            if (o2?.orgname?.contains("重庆") == true) prefix2 = "cq"

            return compareValues(prefix1, prefix2)
        }

    }

    private fun getProjectList(){
        launch {
            try {
                val bodyJson = TrackerDataManager.getRequestBody("{}")
                val result = TrackerDataManager.getInstance(this@OldTrackerHomeActivity).proList(bodyJson)
                // Only code "0000" is handled; any other code is ignored without a message, and
                // request exceptions are only logged.
                if (result.code == "0000"){
                    convertData(result.body as List<ProjectBean>)
                }
            } catch (e: Exception) {
                L.i(e.toString())
            }
        }
    }

    private fun setupViews() {
        homeFragment = ProjectMapFragment()
        projectItemsFragment = ProjectListFragment()
        projectRankFragment = ProjectRankFragment()
        fragments.add(homeFragment)
        fragments.add(projectItemsFragment)
        fragments.add(projectRankFragment)

        val tabLayout = findViewById<TabLayout>(ViewIds.tabLayout)
        tabLayout.setupWithViewPager(findViewById(ViewIds.contentVp))
        val viewPager = findViewById<NoScrollViewPager>(ViewIds.contentVp)

        viewPager.adapter = FragmentViewPagerAdapter(fragments, supportFragmentManager)
        val titles = arrayOf("首页","项目清单","排行榜")
        // With three pages, a limit of 3 keeps every fragment alive while the user switches tabs.
        viewPager.offscreenPageLimit = titles.size

        // getTabAt is null-checked, so a missing tab is skipped rather than throwing.
        for(i in titles.indices) {
            tabLayout.getTabAt(i)?.text = titles[i]
        }
        getProjectList()
    }

    override fun init() {
        findViewById<TextView>(ViewIds.backTv).setOnClickListenerWithTrigger {
            finish()
        }

        // 设置viewPager和顶部导航
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The cache is cleared so that a later launch does not show stale cities, and cancel()
        // stops any pending fetch from calling the fragments after destruction.
        CityCache.clear()
        cancel()
    }

}
