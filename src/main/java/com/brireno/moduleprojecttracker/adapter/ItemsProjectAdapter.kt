/*
 * Shows projects, each with a name, with the disk type appended in full-width brackets when
 * present, and a status label whose background depends on the status text. A row click passes its
 * project to ProjectSelectionListener through setOnClickListenerWithTrigger. setData keeps the
 * caller's list reference rather than copying it, so later changes to that list appear after the
 * next notify.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleprojecttracker.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleprojecttracker.net.data.ProjectBean

class ItemsProjectAdapter(private val context: Context) : RecyclerView.Adapter<ItemsProjectAdapter.ProjectViewHolder>() {

    /**
     * Null until setData is called; getItemCount then reports 0, so onBindViewHolder is not
     * reached with a null list.
     */
    private var projects: MutableList<ProjectBean>? = null

    private var listener: ProjectSelectionListener? = null


    inner class ProjectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val stateView: TextView = itemView.findViewById(R.id.stateTv)
        private val projectNameView: TextView = itemView.findViewById(R.id.projectNameTv)

        fun bind(projectBean: ProjectBean) {
            // For example, projname "A" with disktype "B" shows "A（B）".
            if(!projectBean.disktype.isNullOrEmpty()){
                projectNameView.text = projectBean.projname +"（"+projectBean.disktype+"）"
            }else{
                projectNameView.text =  projectBean.projname
            }

            // The visibility set here is set again by the when below, which also picks the
            // background; INVISIBLE keeps the label's space in the row.
            val textSB = projectBean.projstatus ?: ""
            if (textSB.isNotEmpty()) {
                stateView.text = textSB
                stateView.visibility = View.VISIBLE
            } else {
                stateView.visibility = View.INVISIBLE
            }
            when {
                textSB.isEmpty() -> {
                    stateView.visibility = View.INVISIBLE
                }
                // Only this exact status text gets bg_state_open; any other non-empty status gets
                // bg_state_normal.
                textSB == "开盘" -> {
                    stateView.visibility = View.VISIBLE
                    stateView.setBackgroundResource(R.drawable.bg_state_open)
                }
                else -> {
                    stateView.visibility = View.VISIBLE
                    stateView.setBackgroundResource(R.drawable.bg_state_normal)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProjectViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_project, parent, false)
        return ProjectViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProjectViewHolder, position: Int) {
        val project = projects!![position]
        holder.bind(project)
        // The click hands over the project bound at this position; if no listener is set, the
        // click does nothing.
        holder.itemView.setOnClickListenerWithTrigger {
            listener?.onProjectSelected(project)
        }
    }

    override fun getItemCount(): Int {
        return projects?.size ?: 0
    }

    fun setOnItemSelectedListener(onItemSelectedListener: ProjectSelectionListener) {
        listener = onItemSelectedListener
    }

    interface ProjectSelectionListener {
        fun onProjectSelected(project: ProjectBean)
    }

    fun setData(list: MutableList<ProjectBean>?) {
        projects = list
        notifyDataSetChanged()
    }

}
