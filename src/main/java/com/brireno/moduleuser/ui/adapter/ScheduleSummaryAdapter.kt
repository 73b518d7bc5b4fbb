/*
 * Shows up to five schedule entries as a compact summary, each with a coloured dot, a kind label,
 * a time and either the theme or a mask. Only visible entries of type SCHEDULE get a click
 * handler, which passes the entry id and its ifEdit value to the listener registered through
 * setSummaryListener.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.data.bean.schedule.DayData

class ScheduleSummaryAdapter(private var context: Context, private var days: List<DayData>)
    :RecyclerView.Adapter<ScheduleSummaryAdapter.SummaryViewHolder>(){

    private var summaryListener: OnSummaryItemClickListener? = null

    override fun onBindViewHolder(holder: SummaryViewHolder, position: Int) {
        holder.bind(days[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryViewHolder {
        return SummaryViewHolder(LayoutInflater.from(context).inflate(R.layout.item_schedule_summary,parent,false))
    }

    override fun getItemCount(): Int {
        // The row count is capped at five: 8 entries show the first 5, and 3 entries show all 3.
        return if(days.size <=5) days.size else 5
    }


    inner class SummaryViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        private val circleV: View = itemView.findViewById(R.id.circleV)
        private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        private val timeTv: TextView = itemView.findViewById(R.id.timeTv)
        private val contentTv: TextView = itemView.findViewById(R.id.contentTv)
        private val itemLl: LinearLayout = itemView.findViewById(R.id.itemLl)
        fun bind(data:DayData){
            timeTv.text = data.time
            // Visible entries get a label for their type, or an empty label for any other type,
            // and show the theme.
            if(data.isVisible){
                circleV.setBackgroundResource(R.color.schedule_dot_visible)
                val title = when(data.type){
                    "SCHEDULE" -> "日程"
                    "PLAN" -> "计划"
                    "MEETING" -> "会议"
                    else -> ""
                }
                titleTv.text = title
                contentTv.text = data.theme
            }else{
                circleV.setBackgroundResource(R.color.schedule_dot_hidden)
                titleTv.text = "已安排"
                contentTv.text = "*****"
            }
            if(data.type == "SCHEDULE"&&data.isVisible){
                itemLl.setOnClickListenerWithTrigger {
                    // A null ifEdit is sent as an empty string, so the listener always receives
                    // two non-null values.
                    summaryListener?.onItemClick(data.id,data.ifEdit?:"")
                }
            }

        }
    }


    fun setSummaryListener(listener:OnSummaryItemClickListener){
        summaryListener = listener
    }

    interface OnSummaryItemClickListener{

        fun onItemClick(id:String,ifEdit:String)

    }
}
