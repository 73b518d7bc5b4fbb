/*
 * Shows department entries as a path in which every entry but the last gets a trailing ">" and the
 * last gets its own text colour. Taps go to DepartmentClickListener. removeAfter and addItem edit
 * the shared list without notifying the RecyclerView, so any refresh is left to the caller.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.data.bean.UserDepartmentsData

class DepartmentAdapter2(
    private val context: Context,
    val items: MutableList<UserDepartmentsData>,
    val clickListener: DepartmentClickListener
) : RecyclerView.Adapter<DepartmentAdapter2.DepartmentViewHolder>() {

    interface DepartmentClickListener {
        fun onItemClick(data: UserDepartmentsData, position: Int)
    }

    inner class DepartmentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(ViewIds.department_name)
        val container: LinearLayout = view.findViewById(ViewIds.department_layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DepartmentViewHolder {
        val view = LayoutInflater.from(context).inflate(LayoutRes.item_department, parent, false)
        return DepartmentViewHolder(view)
    }

    override fun onBindViewHolder(holder: DepartmentViewHolder, position: Int) {
        // The last index is the end of the path, so it gets the second colour and no ">"
        // separator.
        if (position == items.size - 1) {
            holder.nameView.setTextColor(Color.parseColor("#4DAB6D"))
            holder.nameView.text = items[position].name
        } else {
            holder.nameView.setTextColor(Color.parseColor("#8F8F8F"))
            holder.nameView.text = "${items[position].name}>"
        }

        // Taps are ignored while the list holds one entry; with two or more, the entry and its
        // bound position go to the listener.
        holder.container.setOnClickListenerWithTrigger {
            if (items.size > 1) {
                clickListener.onItemClick(items[position], position)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun removeAfter(index: Int) {
        // Counts down so removals never shift indexes still to visit; with 5 items and index 2 it
        // removes 4 then 3, keeping items 0 to 2.
        for (i in items.size - 1 downTo index + 1) {
            items.removeAt(i)
        }
    }

    fun addItem(data: UserDepartmentsData) {
        items.add(data)
    }
}
