/*
 * Shows a list of category strings as single-selection rows. The held selected index drives each
 * row's selected state. A click moves that index, rebinds every row and then tells the optional
 * listener. The compact flag only changes which row layout is inflated.
 */
package com.brireno.moduleprojecttracker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tracker.module.LayoutIds
import app.tracker.module.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger

class CategoryAdapter(
    private val context: Context,
    private val categories: List<String>,
    selectedIndex: Int = 0,
    private val compact: Boolean = false
) : RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {
    /**
     * The constructor value is copied into a mutable property so clicks can change it. This
     * declaration comes before the init block, so that block sees the value that was passed in.
     */
    private var selectedIndex = selectedIndex
    private var selectedListener: CategoryItemSelectedListener? = null

    override fun onBindViewHolder(holder: CategoryAdapter.CategoryViewHolder, position: Int) {
        holder.init(position)
        holder.itemView.setOnClickListenerWithTrigger {
            selectedIndex = position
            // Rebinding every row is what clears the selected state on the previously chosen row.
            notifyDataSetChanged()
            selectedListener?.onItemSelected(position)
        }
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        var layoutId = LayoutIds.item_category
        if (compact) {
            layoutId = LayoutIds.item_category_compact
        }
        return CategoryViewHolder(
            LayoutInflater.from(context)
                .inflate(layoutId, parent, false)
        )
    }

    fun setSelectedListener(onItemSelectedListener: CategoryItemSelectedListener) {
        selectedListener = onItemSelectedListener
    }

    init {
        // Only an index at or past the end resets to 0. With three categories, index 3 becomes 0
        // and index 2 is kept.
        if (selectedIndex >= categories.size) {
            this.selectedIndex = 0
        }
    }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView

        fun init(position: Int) {
            labelView.text = categories[position]
            // Only the row whose position equals selectedIndex is marked selected, which lets its
            // layout style it differently.
            labelView.isSelected = selectedIndex == position
        }

        init {
            labelView = itemView.findViewById(ViewIds.categoryTv)
        }
    }

    interface CategoryItemSelectedListener {
        fun onItemSelected(position: Int)
    }
}
