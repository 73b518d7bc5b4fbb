/*
 * Shows time-range entries in a RecyclerView, each row with an on/off switch, and reports user
 * actions on them to a RemindActionListener. The adapter keeps its own copy of the list. A tap on
 * a row forwards the item for editing, and a long press forwards it for deletion. A tap on the
 * switch first writes the new state into the item and then reports it with the row position.
 * Neither setData nor setItemEnable calls a notify method, so rows redraw only when RecyclerView
 * rebinds them.
 */
package com.brireno.oneapp.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.data.bean.AutomaticData
import com.brireno.oneapp.R
import com.brireno.oneapp.ui.sign.listener.RemindActionListener

class AutomaticAdapter(
    private val context: Context,
    list: List<AutomaticData>,
    private val listener: RemindActionListener<AutomaticData>
) : RecyclerView.Adapter<AutomaticAdapter.AutomaticViewHolder>() {

    /**
     * This is a private copy, so later changes to the list given to the constructor do not show
     * here; only setData replaces the content.
     */
    private val items = mutableListOf<AutomaticData>()

    init {
        items.addAll(list)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: AutomaticViewHolder, position: Int) {
        val item = items[position]
        // For example, beginTime "08:00" and endTime "09:00" are shown as "08:00-09:00".
        holder.timeText.text = item.beginTime + "-" + item.endTime
        holder.chooseSwitch.isChecked = item.enable

        holder.signLayout.setOnClickListenerWithTrigger { listener.onEditClicked(item) }
        holder.signLayout.setOnLongClickListener {
            listener.onDeleteClicked(item)
            // Returning true consumes the long press, so the row's ordinary click is not performed
            // after it.
            return@setOnLongClickListener true
        }

        holder.chooseSwitch.setOnClickListenerWithTrigger {
            // The switch has already toggled when its click listener runs, so isChecked holds the
            // new state.
            items[position].enable = holder.chooseSwitch.isChecked
            listener.onStateChanged(item, holder.chooseSwitch.isChecked, position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AutomaticViewHolder {
        return AutomaticViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_choose_sign, parent, false)
        )
    }

    class AutomaticViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val timeText: TextView = itemView.findViewById(R.id.timeText)
        val chooseSwitch: Switch = itemView.findViewById(R.id.switchChoose)
        val signLayout: RelativeLayout = itemView.findViewById(R.id.signRl)
    }

    fun setItemEnable(position: Int, enable: Boolean) {
        // This changes only the stored item; the switch on screen keeps its state until the row is
        // bound again.
        items[position].enable = enable
    }

    fun setData(newList: List<AutomaticData>) {
        items.clear()
        items.addAll(newList)
    }
}
