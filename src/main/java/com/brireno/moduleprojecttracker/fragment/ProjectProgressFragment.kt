/*
 * Shows two timelines for one project stage: its milestone plan and its node monitoring. Both are
 * fetched with the stage code that newInstance puts in the arguments and initView reads back. The
 * two requests run as separate coroutines, and each fills its own section on its own. Each one
 * sorts its rows and builds IndicatorItemBean rows; their connector colours come from lineType,
 * which reads the same sorted status list. The rows go to showSection, which reveals the section
 * and hides the shared empty text.
 */
package com.brireno.moduleprojecttracker.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.JsonObject
import com.brireno.modulebase.base.BaseFragment
import com.brireno.moduleprojecttracker.R
import com.brireno.moduleprojecttracker.net.TrackerDataManager
import com.brireno.moduleprojecttracker.net.data.IndicatorItemBean
import com.brireno.moduleprojecttracker.widget.IndicatorProgressView
import kotlinx.coroutines.launch

/**
 * 全景计划及工程进展: the stage's milestone plan and its node monitoring, each drawn as a timeline.
 * A section whose request fails or returns nothing stays hidden.
 */
class ProjectProgressFragment : BaseFragment() {

    companion object {
        /**
         * The argument key must match the one initView reads; with no arguments initView falls
         * back to an empty stage code and both requests still go out.
         */
        fun newInstance(proStageCode: String): ProjectProgressFragment {
            return ProjectProgressFragment().apply {
                arguments = Bundle().apply {
                    putString("proStageCode", proStageCode)
                }
            }
        }

        /**
         * Statuses of a finished plan or node, the same ones IndicatorProgressView draws with the
         * finished icon.
         */
        private val finishedStatuses = setOf("按时完成", "按期完成", "超期完成", "延期完成")
    }

    /**
     * Set by initView before either load starts; both request bodies read it.
     */
    private var proStageCode: String = ""

    override fun getLayoutID(): Int = R.layout.fragment_project_progress

    override fun initView() {
        proStageCode = arguments?.getString("proStageCode") ?: ""
        // The two loads are not ordered against each other, so whichever response arrives first
        // shows its section first.
        loadMilestonePlan()
        loadNodeMonitoring()
    }

    private fun loadMilestonePlan() {
        launch {
            try {
                val json = JsonObject().apply {
                    addProperty("proStageCode", proStageCode)
                }
                val model = TrackerDataManager.getInstance(requireContext())
                    .milestonePlan(TrackerDataManager.getRequestBody(json.toString()))
                // Any other code leaves the section hidden; a missing body becomes an empty list,
                // which showSection also ignores.
                if (model.code == "0000") {
                    val plans = model.body?.sortedBy { it.sort } ?: emptyList()
                    // Statuses are taken after sorting, so the index that lineType receives
                    // matches the row being built.
                    val statuses = plans.map { it.taskStatus }
                    val items = plans.mapIndexed { index, plan ->
                        IndicatorItemBean(
                            plan.planName,
                            "计划：${plan.planDate ?: "--"}",
                            "实际：${plan.actualTime ?: "--"}",
                            plan.taskStatus,
                            lineType(statuses, index)
                        )
                    }
                    showSection(R.id.milestoneLt, R.id.milestoneView, items)
                }
            } catch (e: Exception) {
            }
        }
    }

    private fun loadNodeMonitoring() {
        launch {
            try {
                val json = JsonObject().apply {
                    addProperty("proStageCode", proStageCode)
                }
                val model = TrackerDataManager.getInstance(requireContext())
                    .proNodeMonitoring(TrackerDataManager.getRequestBody(json.toString()))
                if (model.code == "0000") {
                    // Nodes without a sort value sort as 0; sortedBy is stable, so nodes with
                    // equal sort values keep their received order.
                    val nodes = model.body?.sortedBy { it.sort ?: 0 } ?: emptyList()
                    val statuses = nodes.map { it.planStatus }
                    val items = nodes.mapIndexed { index, node ->
                        // A finished node shows its finish date, an open one its delay if any.
                        val second = when {
                            // An empty finishDate counts as missing, so a node with finishDate ""
                            // and a delayDate set falls through to the delay line.
                            !node.finishDate.isNullOrEmpty() -> "完成：${node.finishDate}"
                            !node.delayDate.isNullOrEmpty() -> "延期：${node.delayDate}"
                            else -> "完成：--"
                        }
                        IndicatorItemBean(
                            node.nodeName,
                            "计划：${node.planDate ?: "--"}",
                            second,
                            node.planStatus,
                            lineType(statuses, index)
                        )
                    }
                    showSection(R.id.nodeLt, R.id.nodeView, items)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The connector above a row is green when that row is finished, the one below it when the next
     * row is: 0 both green, 1 only the upper one, 2 only the lower one, 3 both grey.
     */
    private fun lineType(statuses: List<String?>, index: Int): Int {
        // Example: for statuses [按时完成, 超期完成, an unfinished status], index 0 gives 0, index 1 gives
        // 1, index 2 gives 3. A null status is never finished, and the last row never has a green
        // lower line.
        val upper = statuses[index] in finishedStatuses
        val lower = index + 1 < statuses.size && statuses[index + 1] in finishedStatuses
        return when {
            upper && lower -> 0
            upper -> 1
            lower -> 2
            else -> 3
        }
    }

    private fun showSection(sectionId: Int, viewId: Int, items: List<IndicatorItemBean>) {
        // Runs inside the load's try block, so if the view is gone when a response arrives,
        // requireView throws and the catch drops the result.
        val root = requireView()
        if (items.isEmpty()) {
            return
        }
        root.findViewById<IndicatorProgressView>(viewId).setData(items)
        root.findViewById<LinearLayout>(sectionId).visibility = View.VISIBLE
        // emptyTv is shared by both sections, so one non-empty section is enough to hide it.
        root.findViewById<TextView>(R.id.emptyTv).visibility = View.GONE
    }
}
