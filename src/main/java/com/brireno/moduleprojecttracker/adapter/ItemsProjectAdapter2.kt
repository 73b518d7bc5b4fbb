/*
 * Shows a two-level project list, with level "1" rows as headers and level "2" rows as selectable
 * leaves. allProjects keeps every row, and displayedProjects holds the rows actually shown.
 * setData fills both lists with no filtering, while updateData replaces allProjects and rebuilds
 * displayedProjects through applyFilter. View type, holder and click handling all follow the row's
 * level. Rows must come in parent-then-children order, because header pruning looks only at the
 * next row.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracker.core.LayoutIds
import app.tracker.core.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleprojecttracker.net.data.ProjectBean

class ItemsProjectAdapter2(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 接口，用于传递被选中的 Item 数据给上层
    interface OnItemSelectedListener {
        fun onItemSelected(projectBean: ProjectBean)
    }

    /**
     * Stays null until setOnItemSelectedListener runs, so leaf clicks before then do nothing.
     */
    private var onItemSelectedListener: OnItemSelectedListener? = null

    private val allProjects: MutableList<ProjectBean> = mutableListOf()
    /**
     * Positions, view types and getItemCount all index into this list, not allProjects.
     */
    private val displayedProjects: MutableList<ProjectBean> = mutableListOf()

    /**
     * Copies the rows into both lists, so no status filter or header pruning applies here; null
     * leaves the adapter empty.
     */
    fun setData(projects: List<ProjectBean>?) {
        displayedProjects.clear()
        allProjects.clear()
        projects?.let {
            displayedProjects.addAll(it)
            allProjects.addAll(it)
        }
        notifyDataSetChanged()
    }

    /**
     * Replaces the source rows and reapplies filterString, so a refresh keeps the current status
     * filter.
     */
    fun updateData(newData: List<ProjectBean>?, filterString: String?) {
        allProjects.clear()
        newData?.let {
            allProjects.addAll(it)
        }
        applyFilter(filterString)
    }

    /**
     * Example: rows [A level 1 projcode P, B level 2 parent P status S, C level 1 projcode Q, D
     * level 2 parent Q status T] with filter S keep A, B and C in the first pass. C is last, so it
     * is pruned, which leaves [A, B]. Rows whose level is neither "1" nor "2" pass both steps.
     */
    fun applyFilter(filterString: String?) {
        displayedProjects.clear()

        allProjects.forEach { projectBean ->
            if (projectBean.level == "2") {
                // level=2 节点，根据 status 做过滤
                // 只添加匹配 filterString 或者 filterString 为空的叶子节点
                if (filterString.isNullOrEmpty() || projectBean.status == filterString) {
                    displayedProjects.add(projectBean)
                }
            } else {
                // 非 level=2 节点，直接添加，不做状态过滤
                // 后续再根据条件删除对应的 level=1 节点
                displayedProjects.add(projectBean)
            }
        }

        // redundantProjectCode保存需要删除的节点
        val redundantProjectCode: MutableList<ProjectBean> = mutableListOf()

        // 找出需要删除的 level=1 节点
        // 当没有下一个元素，或者下一个元素的父节点不等于当前元素时，删除当前元素
        for (index in displayedProjects.indices) {
            val currentBean: ProjectBean = displayedProjects[index]
            if (currentBean.level == "1") {
                // 判断是否有下一个元素
                val hasNextItem = index != displayedProjects.size - 1
                // 判断当前元素的父节点是否等于下一个元素
                val isParentEqualNext =
                    hasNextItem && (displayedProjects[index + 1].parentCode == currentBean.projcode)
                // A header survives only when the very next row names it as parent, so a header
                // followed directly by another header is dropped.
                if (!(hasNextItem && isParentEqualNext)) {
                    // Headers are collected and removed after the scan, so indices do not shift
                    // during the loop.
                    redundantProjectCode.add(currentBean)
                }
            }
        }

        // 删除 redundantProjectCode 中多余的 level="1" 节点
        displayedProjects.removeAll(redundantProjectCode)

        notifyDataSetChanged()
    }

    /**
     * Leaves get type 1 and all other rows get type 0, and onCreateViewHolder picks the holder
     * from these two values.
     */
    override fun getItemViewType(position: Int): Int {
        return if (displayedProjects[position].level == "2") {
            1
        } else {
            0
        }
    }

    /**
     * Returns the live list, not a copy, so it reflects later filters.
     */
    fun getDisplayedProjects(): MutableList<ProjectBean> {
        return displayedProjects
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener
    }

    override fun getItemCount(): Int {
        return displayedProjects.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            ProjectNameHolder(
                LayoutInflater.from(context)
                    .inflate(
                        LayoutIds.item_project_name,
                        parent, false
                    )
            )
        } else {
            ShortNameHolder(
                LayoutInflater.from(context)
                    .inflate(
                        LayoutIds.item_project_short_name,
                        parent, false
                    )
            )
        }
    }

    /**
     * Only leaf rows get a click listener, and the lambda captures the bean bound at this
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val currentProject = displayedProjects[position]
        if (holder is ShortNameHolder) {
            holder.bind(currentProject)
            holder.itemView.setOnClickListenerWithTrigger {
                onItemSelectedListener?.onItemSelected(currentProject)
            }
        } else if (holder is ProjectNameHolder) {
            holder.bind(currentProject)
        }
    }

    inner class ProjectNameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameTv: TextView = itemView.findViewById(ViewIds.projectNameTv)
        fun bind(projectBean: ProjectBean) {
            nameTv.text = projectBean.projname
        }
    }

    inner class ShortNameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val shortNameTv: TextView = itemView.findViewById(ViewIds.projectNameTv)
        fun bind(projectBean: ProjectBean) {
            // A null short name shows as empty text.
            shortNameTv.text = projectBean.projshortname ?: ""
        }
    }
}
