/*
 * Shows label strings as rows with a divider line and reports taps by position to a single
 * listener set through setOnItemSelectedListener. Each bind sets the row text, hides the divider
 * only on the last row, and attaches a click handler for that position.
 */
package com.brireno.modulecommand.ui.warning.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulecommand.R

class LabelAdapter(
    private val context: Context,
    private val labels: List<String>
) : RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

    /**
     * Only one listener is held; setting another replaces it, and taps made before any is set are
     * ignored.
     */
    private var listener: OnItemSelectedListener? = null

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        holder.init(position)
        // The handler is attached again on every bind, so a recycled view reports the position it
        // now shows.
        holder.itemView.setOnClickListenerWithTrigger {
            listener?.onItemSelected(position)
        }
    }

    override fun getItemCount(): Int = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {

        return LabelViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_label_layout,
                parent,
                false
            )
        )
    }

    fun setOnItemSelectedListener(onItemSelectedListener: OnItemSelectedListener) {
        this.listener = onItemSelectedListener
    }

    inner class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val labelView: TextView = itemView.findViewById(R.id.labelTv)
        private val lineView: View = itemView.findViewById(R.id.line)

        fun init(position: Int) {
            labelView.text = labels[position]

            // For three labels, position 2 hides its line and positions 0 and 1 show it. Both
            // branches set visibility because recycled views keep whatever they had before.
            if (position == (labels.size - 1)){
                lineView.visibility = View.INVISIBLE
            }else{
                lineView.visibility = View.VISIBLE
            }
        }
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

}
