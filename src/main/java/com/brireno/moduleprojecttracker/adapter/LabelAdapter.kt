/*
 * Lists plain label strings as tappable rows separated by divider lines. It keeps no selection
 * state and only forwards the tapped position to an optional listener. A row hides its divider
 * when it is the last one.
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

class LabelAdapter(
    private val context: Context,
    private val labels: List<String>
) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {
    private var selectedListener: LabelItemSelectedListener? = null

    override fun onBindViewHolder(holder: LabelAdapter.LabelViewHolder, position: Int) {
        holder.init(position)
        // The listener receives the position captured at bind time. Without a listener the tap
        // does nothing.
        holder.itemView.setOnClickListenerWithTrigger {
            if (selectedListener != null) {
                selectedListener!!.onItemSelected(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return labels.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        return LabelViewHolder(
            LayoutInflater.from(context).inflate(LayoutIds.item_label, parent, false)
        )
    }

    fun setSelectedListener(onItemSelectedListener: LabelItemSelectedListener) {
        selectedListener = onItemSelectedListener
    }

    inner class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView
        private val lineView: View

        fun init(position: Int) {
            labelView.text = labels[position]
            // INVISIBLE keeps the divider's space, so the last row stays the same height as the
            // others. The else branch restores the line on a recycled view that was last before.
            if (position == labels.size - 1) {
                lineView.visibility = View.INVISIBLE
            } else {
                lineView.visibility = View.VISIBLE
            }
        }

        init {
            labelView = itemView.findViewById(ViewIds.labelTv)
            lineView = itemView.findViewById(ViewIds.line)
        }
    }

    interface LabelItemSelectedListener {
        fun onItemSelected(position: Int)
    }
}
