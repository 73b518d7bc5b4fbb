/*
 * Shows ProjectMapFragment, ProjectListFragment and ProjectRankFragment in a tabbed pager, then
 * fetches the project list and groups it by city. A response with code "0000" goes to convertData.
 * convertData drops excluded or unpermitted projects, then sums yesterdaysignamount and
 * yesterdaysignhouses per city and overall on Dispatchers.Default. Back on the main thread it
 * stores the result in CityCache and hands it to the map and list fragments. Both coroutines run
 * in the activity's MainScope, which is cancelled in onDestroy.
 */
package com.brireno.moduleprojecttracker.activity

import androidx.fragment.app.Fragment

import com.brireno.modulebase.auth.AuthUtils
import com.brireno.modulebase.base.BaseActivity
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.utils.L
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean

import kotlinx.android.synthetic.main.tracker_activity_home.*

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.brireno.moduleprojecttracker.R
import app.projectdetail.channel.ProjectMapFragment
import app.projectdetail.channel.ProjectListFragment
import app.projectdetail.channel.ProjectRankFragment
import app.util.CityCache

class TrackerHomeActivity : BaseActivity(), CoroutineScope by MainScope() {
    private lateinit var homeFragment: ProjectMapFragment
    private lateinit var projectRankFragment: ProjectRankFragment
    private lateinit var projectItemsFragment: ProjectListFragment

    private val fragments = ArrayList<Fragment>()

    override fun getLayoutID(): Int = R.layout.tracker_activity_home

    override fun init() {
        title_bar_left_tv.setOnClickListener { finish() }
        initView()
    }

    private fun getProjectList() {
        launch {
            try {
                val requestBody = TrackerDataManager.getRequestBody("{}")
                val response = TrackerDataManager.getInstance(this@TrackerHomeActivity).proList(requestBody)
                // Any other code is ignored silently. Network or parsing exceptions are only
                // logged.
                if (response.code == "0000") {
                    convertData(response.body)
                }
            } catch (e: Exception) {
                L.i(e.toString())
            }
        }
    }

    /**
     * The fragments are created here, before getProjectList runs, so the lateinit fields are set
     * by the time convertData uses them.
     */
    private fun initView() {
        homeFragment = ProjectMapFragment()
        projectItemsFragment = ProjectListFragment()
        projectRankFragment = ProjectRankFragment()

        fragments.add(homeFragment)
        fragments.add(projectItemsFragment)
        fragments.add(projectRankFragment)

        // The tabs are populated once the adapter is set. The titles are then overwritten by
        // index.
        tabLt.setupWithViewPager(contentVp)
        contentVp.adapter = FragmentViewPagerAdapter(fragments, supportFragmentManager)

        val tabs = arrayOf("首页", "项目清单", "排行榜")
        // The three tabs, fragments and titles must stay in step. The limit keeps all three pages
        // alive, since updateData and loadCityAndProjects are called on them directly.
        contentVp.offscreenPageLimit = 3
        for (i in 0 .. 2) {
            tabLt.getTabAt(i)?.text = tabs[i]
        }

        getProjectList()
    }

    override fun onDestroy() {
        super.onDestroy()
        CityCache.clear()
        // Cancelling the scope stops a pending request or conversion, so it cannot reach the
        // destroyed fragments.
        cancel()
    }

    /**
     * Matched by substring, so any orgname containing one of these words is skipped.
     */
    private fun isExcludedCity(city: String) = city.contains("总部") || city.contains("上海") || city.contains("济南") || city.contains("其他")

    private fun convertData(list: List<ProjectBean>?) {
        var total = 0.0
        var calls = 0

        val isTop = AuthUtils.isTopPermission()

        launch {
            var cities = HashMap<String, CityBean>()
            var projects = HashMap<String, MutableList<ProjectBean>>()

            withContext(Dispatchers.Default) {
                list?.run {
                    for (project in this) {

                        val cityCode = project.orgcode
                        val cityName = project.orgname

                        // Skipped projects add nothing to the city totals or to total and calls,
                        // because continue comes before the summing.
                        if (cityCode.isNullOrEmpty() || isExcludedCity(cityName)) continue

                        // Users without top permission keep only the cities they are permitted to
                        // see.
                        if (!isTop && !AuthUtils.hasCityPermission(cityCode)) continue

                        var orgBean: CityBean?

                        if (cities.containsKey(cityCode)) {
                            orgBean = cities[cityCode]
                            orgBean?.apply {
                                // Null amounts count as zero. For example, two projects in one
                                // city with amounts 1.5 and null give signamount 1.5 and
                                // projectCount 2.
                                signamount = signamount.plus(project.yesterdaysignamount ?: 0.0)
                                projectCount = projectCount.plus(1)
                                signhouses = signhouses.plus(project.yesterdaysignhouses ?: 0)

                                // Missing coordinates are filled from a later project of the same
                                // city.
                                if (this.lat == null || this.lng == null) {
                                    this.lat = project.lat
                                    this.lng = project.lng
                                }

                                var proList =
                                    if (projects.containsKey(this.orgcode)) projects[this.orgcode]!! else ArrayList<ProjectBean>()
                                proList.add(project)
                            }
                        } else {
                            // A null or empty project.city becomes the empty string.
                            val city = if (project.city.isNullOrEmpty()) "" else project.city!!
                            orgBean = CityBean(
                                cityCode,
                                cityName,
                                city,
                                project.data_date,
                                project.lng,
                                project.lat,
                                project.yesterdaysignamount ?: 0.0,
                                project.yesterdaysignhouses ?: 0,
                                1
                            )
                            var proList = arrayListOf(project)

                            cities[cityCode] = orgBean
                            projects[orgBean.orgcode!!] = proList
                        }

                        // The overall totals gather every kept project across all cities.
                        total = total.plus(project.yesterdaysignamount ?: 0.0)
                        calls = calls.plus(project.yesterdaysignhouses ?: 0)
                    }
                }
                val citysSort = ArrayList(cities.values)
                // Sorting is skipped for zero or one city.
                if (citysSort.size > 1) {
                    citysSort.sortWith(ProjectCityComparator())
                }
                // cityList is set on the background dispatcher. The two maps are set on the main
                // thread after withContext returns.
                CityCache.cityList = citysSort
            }

            CityCache.cityMap = cities
            CityCache.projectMap = projects
            // ProjectRankFragment receives nothing from this method.
            homeFragment.updateData(total, calls, cities, projects)
            projectItemsFragment.loadCityAndProjects()
        }
    }
}
