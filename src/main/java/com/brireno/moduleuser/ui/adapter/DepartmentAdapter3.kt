/*
 * Shows a list of CheckBean names as one comma-separated run. Every row gets the same fixed text
 * color, and each name except the last gets a full-width comma appended.
 */
package com.brireno.moduleuser.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.beans.CheckBean

class DepartmentAdapter3(private var items: List<CheckBean>) :
        RecyclerView.Adapter<DepartmentAdapter3.DepartmentViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.item_department, parent, false)
        return DepartmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: DepartmentViewHolder, position: Int) {

        holder.tvDepartmentName.setTextColor(Color.parseColor("#4DAB6D"))

        // Only the final position leaves out the separator, so names A, B, C bind as "A，", "B，",
        // "C". An empty list binds no rows.
        if (position == items.size - 1) {
            holder.tvDepartmentName.text = items[position].name
        } else {
            holder.tvDepartmentName.text = items[position].name + "，"
        }
    }

    override fun getItemCount(): Int = items.size

    class DepartmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvDepartmentName: TextView = view.findViewById(ViewIds.department_name)
    }
}
