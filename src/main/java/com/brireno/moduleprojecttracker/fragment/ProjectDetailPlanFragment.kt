/*
 * Shows a project stage's plan list, filtered by a group chosen from radio buttons built at
 * runtime and by a date window of 7, 15 or 30 days starting today. newInstance stores the stage
 * code in the fragment arguments, and initView reads it back, sets the default 30-day window and
 * asks the server for the stage's groups. The groups fill the RadioGroup with one button each.
 * Checking a group or picking a new window in the popup stores the choice in shared fields and
 * calls loadProjectPlan, which sends stage, group and dates and hands the response body to the
 * adapter. An empty or failed group load reveals an empty-state text instead.
 */
package com.brireno.moduleprojecttracker.fragment

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.utils.L
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.adapter.CategoryAdapter
import com.brireno.moduleprojecttracker.adapter.ProjectDetailPlanAdapter
import com.brireno.moduleprojecttracker.dialog.CategoryPopupWindow
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ProjectDetailPlanFragment : BaseFragment() {
    private var proStageCode:String = ""
    private var groupCode:String = ""
    /**
     * Index into the popup's options, where 0, 1 and 2 mean 7, 15 and 30 days; it starts at 2 to
     * match the default window computed in initView.
     */
    private var dateRangeIndex = 2
    /**
     * Both dates are yyyy-MM-dd strings, rewritten by computeDateRange before each plan request.
     */
    private var startDate:String = ""
    private var endDate:String = ""

    private lateinit var planAdapter: ProjectDetailPlanAdapter

    companion object {
        /**
         * Arguments are how the stage code reaches the fragment; initView falls back to an empty
         * string when the key is absent.
         */
        fun newInstance(proStageCode: String): ProjectDetailPlanFragment {
            val fragment = ProjectDetailPlanFragment()
            val args = Bundle()
            args.putString("proStageCode", proStageCode)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_project_detail_plan
    }

    override fun initView() {
        arguments?.let {
            proStageCode = it.getString("proStageCode") ?: ""
        }

        // Sets the default 30-day window and requests a plan load before any group is chosen, so
        // that request carries an empty groupCode.
        computeDateRange(2)

        setupGroupSelector()

        val category = requireView().findViewById<TextView>(R.id.dateCategoryTv)
        // The labels are listed in the same order as computeDateRange's cases, so the picked
        // position doubles as the range index.
        category.setOnClickListenerWithTrigger {
            val categorys = ArrayList<String>()
            categorys.add("最近7天")
            categorys.add("最近15天")
            categorys.add("最近30天")
            val popcategory = CategoryPopupWindow(requireContext(), categorys, dateRangeIndex)
            popcategory.setSelectionListener(object : CategoryAdapter.CategoryItemSelectedListener{
                override fun onItemSelected(pos: Int) {
                    val category = requireView().findViewById<TextView>(R.id.dateCategoryTv)
                    category.text = categorys[pos]
                    dateRangeIndex = pos
                    computeDateRange(dateRangeIndex)
                }

            })
            popcategory.showAnchored(it)
        }

        planAdapter = ProjectDetailPlanAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.planRv).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = planAdapter
        }
    }

    /**
     * The window includes today, so N days ends N-1 days later: index 1 gives today plus 14. Any
     * index other than 0 to 2 gives 90 days.
     */
    private fun computeDateRange(index : Int) {
        var durationDay = 0
        when (index) {
            0 -> durationDay = 6
            1 -> durationDay = 14
            2 -> durationDay = 29
            else -> durationDay = 90
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        startDate = sdf.format(calendar.time)
        // Calendar is lenient by default, so a day past the month's end rolls over: the 25th plus
        // 14 is the 39th, which is normalised into the next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + durationDay)
        endDate = sdf.format(calendar.time)
        loadProjectPlan()
    }

    private fun setupGroupSelector() {
        requireView().findViewById<RadioGroup>(R.id.groupRg).run {
            // Fires on user taps and also when the first button is checked in code below, so that
            // check triggers the first plan load with a real group.
            setOnCheckedChangeListener { group, checkedId ->
                // Button ids are their index in the group
                val checkedButton = requireView().findViewById<RadioGroup>(R.id.groupRg).getChildAt(checkedId)
                groupCode = checkedButton.tag as String
                loadProjectPlan()
            }
        }
        // Buttons are added only after the group request returns; until then the RadioGroup has no
        // children and groupCode stays empty.
        launch {
            try {
                val params = JsonObject().apply {
                    addProperty("proStageCode", proStageCode)
                }

                val jsonString = params.toString()

                val requestModel = TrackerDataManager.Companion.getRequestBody(jsonString)
                val responseModel = TrackerDataManager.Companion.getInstance(requireContext())
                    .projectGroup(requestModel)
                // "0000" is the only code treated as success; any other code shows the empty view.
                if (responseModel.code == "0000") {
                    val margin = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10f,
                        resources.displayMetrics
                    ).toInt()
                    responseModel.body?.forEachIndexed { i, bean ->
                        val rb = LayoutInflater.from(requireContext()).inflate(R.layout.widget_radio_button, null) as RadioButton
                        // The id equals the list position, which the checked-change listener
                        // relies on to find the button; the tag carries the group code sent with
                        // plan requests.
                        rb.id = i
                        rb.text = bean.groupName
                        rb.tag = bean.groupCode
                        val lp = RadioGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        //设置边距
                        lp.setMargins(margin, margin, 0, margin)
                        //添加RadioButton到RadioGroup中
                        requireView().findViewById<RadioGroup>(R.id.groupRg).addView(rb, lp)
                    }
                    // Checking the first button selects a default group, and the listener then
                    // loads its plan; the content layout is shown only when at least one group
                    // exists.
                    if (requireView().findViewById<RadioGroup>(R.id.groupRg).childCount > 0) {
                        val barf = requireView().findViewById<LinearLayout>(R.id.contentLt)
                        barf.visibility = View.VISIBLE
                        val rb = requireView().findViewById<RadioGroup>(R.id.groupRg).getChildAt(0) as RadioButton
                        rb.isChecked = true
                    } else {
                        val emptyView = getView()?.findViewById<TextView>(R.id.tv_empty)
                        emptyView?.visibility = View.VISIBLE
                    }
                } else {
                    val emptyView = getView()?.findViewById<TextView>(R.id.tv_empty)
                    emptyView?.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                val emptyView = getView()?.findViewById<TextView>(R.id.tv_empty)
                emptyView?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reads the stage, group and date fields at call time, so callers update those fields first. A
     * non-success code or an exception leaves the adapter's previous data in place, and exceptions
     * are only logged.
     */
    private fun loadProjectPlan() {
        launch {
            try {
                val params = JsonObject().apply {
                    addProperty("proStageCode", proStageCode)
                    addProperty("groupCode", groupCode)
                    addProperty("startDate", startDate)
                    addProperty("endDate", endDate)
                }

                val jsonString = params.toString()

                val requestModel = TrackerDataManager.Companion.getRequestBody(jsonString)
                val responseModel = TrackerDataManager.Companion.getInstance(requireContext())
                    .projectPlan(requestModel)
                if (responseModel.code == "0000") {
                    planAdapter.setData(responseModel.body)
                }
            } catch (e: Exception) {
                L.i("Exception:$e")
            }
        }
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
