/*
 * Renders a breadcrumb of departments. Every entry except the last is grey, has a trailing ">" and
 * reports its department to the listener when tapped. The last entry is green and cannot be
 * clicked. setListener must be called before any tap, because the click handler dereferences the
 * listener with !!.
 */
package com.brireno.moduleuser.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.R
import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData

class DepartmentAdapter(private val departments: List<OrgInfoDtoData>) : RecyclerView.Adapter<DepartmentAdapter.DepartmentViewHolder>() {

    private var listener: OnDepartmentClickListener? = null

    override fun onBindViewHolder(holder: DepartmentViewHolder, position: Int) {
        if (position == departments.size - 1) {
            holder.nameView.setTextColor(Color.parseColor("#4DAB6D"))
            // A recycled holder may still carry a click handler from an earlier position, so it is
            // cleared for the last entry.
            holder.itemView.setOnClickListener(null)
            holder.nameView.text = departments[position].name
        } else {
            holder.nameView.setTextColor(Color.parseColor("#8F8F8F"))
            holder.nameView.text = departments[position].name + ">"
            holder.itemView.setOnClickListenerWithTrigger {
                // This rechecks against the current size at click time in case the list changed
                // after binding.
                if (position != departments.size - 1) {
                    listener!!.onDepartmentClick(departments[position])
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return departments.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_department_item, parent, false)
        return DepartmentViewHolder(view)
    }

    fun setListener(listener: OnDepartmentClickListener) {
        this.listener = listener
    }

    class DepartmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.department_name)
    }

    interface OnDepartmentClickListener {
        fun onDepartmentClick(orgInfo: OrgInfoDtoData)
    }
}
