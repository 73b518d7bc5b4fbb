/*
 * Shows a city list above a project list, and selecting a city fills the project list with that
 * city's entries from a map keyed by orgcode. Selecting a project opens OldProjectDetailActivity.
 * initView creates both adapters, and it must run before loadCityAndProjects, which uses those
 * lateinit adapters. loadCityAndProjects takes the city list and the project map from CityCache.
 * It hides the city list when it has zero or one entries, and preselects the first city's
 * projects.
 */
package app.projectdetail.channel

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.LayoutIds
import app.ViewIds
import app.util.CityCache
import com.brireno.modulebase.base.BaseFragment
import com.brireno.moduleprojecttracker.activity.OldProjectDetailActivity
import com.brireno.moduleprojecttracker.adapter.ItemsCityAdapter
import com.brireno.moduleprojecttracker.adapter.ItemsProjectAdapter
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean

class ProjectListFragment : BaseFragment() {

    private lateinit var cityAdapter: ItemsCityAdapter
    private lateinit var projectAdapter: ItemsProjectAdapter
    /**
     * Null until loadCityAndProjects runs, so city selections before then change nothing (see the
     * early return in onCitySelected).
     */
    private var projectsByCity: HashMap<String, MutableList<ProjectBean>>? = null

    override fun getLayoutID(): Int = LayoutIds.fragment_project_list

    override fun initView() {
        val context = requireContext()

        cityAdapter = ItemsCityAdapter(context)
        cityAdapter.setOnItemSelectedListener(object : ItemsCityAdapter.CitySelectionListener {
            override fun onCitySelected(cityBean: CityBean) {
                val map = projectsByCity ?: return
                // A city with no entry in the map passes null to setData, clearing the list.
                if (map.containsKey(cityBean.orgcode)) {
                    projectAdapter.setData(map[cityBean.orgcode])
                } else {
                    projectAdapter.setData(null)
                }
            }
            override fun onCancel() {}
        })
        requireView().findViewById<RecyclerView>(ViewIds.cityRv).let {
            it.adapter = cityAdapter
            it.layoutManager = LinearLayoutManager(context)
        }

        projectAdapter = ItemsProjectAdapter(context)
        projectAdapter.setOnItemSelectedListener(object : ItemsProjectAdapter.ProjectSelectionListener {
            override fun onProjectSelected(projectBean: ProjectBean) {
                // context!! throws if the fragment is detached when the tap arrives. The three
                // project fields are passed in the order start expects.
                OldProjectDetailActivity.start(
                    this@ProjectListFragment.context!!, projectBean.projcode, projectBean.projname, projectBean.projstatus
                )
            }
        })
        requireView().findViewById<RecyclerView>(ViewIds.projectRv).let {
            it.adapter = projectAdapter
            it.layoutManager = LinearLayoutManager(context)
        }
    }

    fun loadCityAndProjects() {
        // Reads the cache at call time; call this again after CityCache is refilled to pick up new
        // data.
        projectsByCity = CityCache.projectMap
        val cities = CityCache.cityList

        // With a null or empty city list only the city view is hidden; the project list keeps
        // whatever it showed before.
        if (cities.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(ViewIds.cityRv).visibility = View.GONE
        } else {
            cityAdapter.setData(cities)
            // A single city is still handed to the adapter but its list is hidden; its projects
            // still appear through the first-city step below.
            if (cities.size == 1) {
                requireView().findViewById<RecyclerView>(ViewIds.cityRv).visibility = View.GONE
            }
            val map = projectsByCity
            if (!map.isNullOrEmpty() && cities.size > 0) {
                // Shows the first city's projects by default. A missing orgcode yields null here,
                // which clears the list just as onCitySelected does.
                projectAdapter.setData(map[cities[0].orgcode])
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
