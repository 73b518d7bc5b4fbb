/*
 * Lists pending-check entries and highlights the single row at selectedPosition with a visible
 * check icon and a green title. Every other row hides the icon and uses a dark grey title. Binding
 * rewrites each item's isCheck from selectedPosition, so the highlight follows that index rather
 * than any earlier isCheck values. A row tap clears isCheck on the whole list, sets it on the
 * tapped item and hands the item and its position to the OnCheckClickListener. The highlight
 * itself only moves once setSelectedPosition is called and the rows are bound again.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.data.bean.PendingCheckData

class PendingCheckAdapter(
    private val context: Context,
    val pendingList: List<PendingCheckData>,
    val clickListener: OnCheckClickListener,
    private var selectedPosition: Int
) : RecyclerView.Adapter<PendingCheckAdapter.PendingCheckViewHolder>() {

    override fun onBindViewHolder(holder: PendingCheckViewHolder, position: Int) {
        val item = pendingList[position]
        // A non-null number is appended in parentheses, so title "Task" with number 4 shows
        // "Task(4)".
        holder.titleText.text =
            if (item.number!=null){
                "${item.title}(${item.number})"
            } else {
                item.title
            }
        item.isCheck = selectedPosition == position
        if (item.isCheck) {
            holder.checkIcon.visibility = View.VISIBLE
            holder.titleText.setTextColor(Color.parseColor("#4AB16D"))
        } else {
            holder.checkIcon.visibility = View.GONE
            holder.titleText.setTextColor(Color.parseColor("#434540"))
        }
        holder.itemLayout.setOnClickListenerWithTrigger {
            pendingList.forEach { data ->
                data.isCheck = false
            }
            item.isCheck = true
            clickListener.onItemClick(item, position)
        }
    }

    override fun getItemCount(): Int {
       return pendingList.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PendingCheckViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(LayoutRes.item_pending_check, parent, false)
        return PendingCheckViewHolder(itemView)
    }
    /**
     * Only stores the index and notifies nothing, so each row keeps its old highlight until it is
     * rebound.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    class PendingCheckViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView = itemView.findViewById(ViewIds.pendingTitleTv)
        val checkIcon: ImageView = itemView.findViewById(ViewIds.pendingCheckIv)
        val itemLayout: RelativeLayout = itemView.findViewById(ViewIds.pendingItemRl)

    }

    interface OnCheckClickListener {
        fun onItemClick(data: PendingCheckData, position: Int)
    }
}
