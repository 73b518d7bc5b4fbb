/*
 * A full-width dialog pinned to the bottom that lists cities and, in a three-column grid, the
 * projects of the chosen city. Every show() reloads the cities and a map of projects keyed by city
 * orgcode from CityCache. Tapping a city swaps the grid to that city's projects, and tapping a
 * project notifies the listener and closes the dialog. The adapters are created in onCreate, which
 * runs during the first show(), so data can be loaded only after super.show().
 */
package com.brireno.moduleprojecttracker.dialog

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.moduleprojecttracker.adapter.ItemsCityAdapter
import com.brireno.moduleprojecttracker.adapter.ItemsProjectAdapter
import com.brireno.moduleprojecttracker.adapter.ItemsProjectAdapter2
import com.brireno.moduleprojecttracker.net.data.CityBean
import com.brireno.moduleprojecttracker.net.data.ProjectBean

import app.util.CityCache

class ProjectListDialog(context: Context) : BaseDialog(context) {


    /**
     * Assigned in onCreate; calling setCitiesAndProjects before the first show() would touch it
     * uninitialised.
     */
    private lateinit var cityAdapter: ItemsCityAdapter
    private lateinit var projectAdapter: ItemsProjectAdapter2
    /**
     * Kept so that later city taps can look up their projects by orgcode.
     */
    private var projectsByCity: HashMap<String, MutableList<ProjectBean>>? = null

    private var itemSelectedListener: ItemsProjectAdapter.ProjectSelectionListener? = null

    init {
        setContentView(com.brireno.moduleprojecttracker.R.layout.c_dialog_pt_project_list)
    }

    fun setCitiesAndProjects(
        cities: List<CityBean>?,
        projects: HashMap<String, MutableList<ProjectBean>>?
    ) {
        projectsByCity = projects
        // With no cities the city list is hidden and neither adapter is updated, so the grid keeps
        // any data it already had.
        if (cities == null || cities.isEmpty()) {
            findViewById<RecyclerView>(com.brireno.moduleprojecttracker.R.id.cityRv).visibility = View.GONE
        } else {
            // With a single city there is nothing to choose, so the list is hidden, but that
            // city's data is still loaded below.
            if (cities.size == 1) {
                findViewById<RecyclerView>(com.brireno.moduleprojecttracker.R.id.cityRv).visibility = View.GONE
            }

            cityAdapter.setData(cities)
            if (projects != null && projects.isNotEmpty() && cities.size > 0) {
                // Starts the grid on the first city's projects; if the map has no entry for that
                // orgcode, setData receives null.
                projectAdapter.setData(projects[cities[0].orgcode])
            }
        }
    }

    fun setItemSelectedListener(listener: ItemsProjectAdapter.ProjectSelectionListener) {
        itemSelectedListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(true)
        setFullScreenWidth()
        setAtBottom()

        cityAdapter = ItemsCityAdapter(context)
        cityAdapter.setOnItemSelectedListener(object : ItemsCityAdapter.CitySelectionListener {
            override fun onCitySelected(cityBean: CityBean) {
                // A city with no entry in the map leaves the grid showing the previous city's
                // projects.
                if (projectsByCity != null && projectsByCity!!.containsKey(cityBean.orgcode)) {
                    projectAdapter.setData(projectsByCity!![cityBean.orgcode])
                }
            }

            override fun onCancel() {}
        })
        findViewById<RecyclerView>(com.brireno.moduleprojecttracker.R.id.cityRv).adapter = cityAdapter
        findViewById<RecyclerView>(com.brireno.moduleprojecttracker.R.id.cityRv).layoutManager = LinearLayoutManager(context)


        projectAdapter = ItemsProjectAdapter2(context)
        projectAdapter.setOnItemSelectedListener(object : ItemsProjectAdapter2.OnItemSelectedListener {
            override fun onItemSelected(projectBean: ProjectBean) {
                itemSelectedListener?.onProjectSelected(projectBean)
                // The listener is told first and then the dialog closes.
                dismiss()
            }
        })
        //设置每一行显示3个
        val manager = GridLayoutManager(context, 3)
        //通过spanSizeLookup，设置类型为0的条目spanSize=3
        manager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items of view type 0 span all 3 columns; every other item takes one cell, so
                // three fit in a row.
                return if (projectAdapter.getItemViewType(position) == 0) manager.spanCount else 1
            }
        })
        findViewById<RecyclerView>(com.brireno.moduleprojecttracker.R.id.projectRv).layoutManager = manager
        findViewById<RecyclerView>(com.brireno.moduleprojecttracker.R.id.projectRv).adapter = projectAdapter
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Calling cancel() here means a cancel callback also runs when the dialog leaves the
        // window.
        cancel()
    }

    override fun show() {
        // super.show() must come first so onCreate has created the adapters that
        // setCitiesAndProjects fills.
        super.show()
        val cache = CityCache
        setCitiesAndProjects(cache.cityList, cache.projectMap)
    }
}
