/*
 * Renders meetings as list rows, showing the name, place, creator, weekday and a time range for
 * the MeetingBean at each position. A missing place or creator falls back to "--". The weekday and
 * time text come from TimeFomateUtils, applied to the start and finish dates. The list passed to
 * the constructor is read directly and is not modified here.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.moduleuser.data.bean.MeetingBean

class MeetingAdapter(private val context: Context, datas: List<MeetingBean>) :
    RecyclerView.Adapter<MeetingAdapter.MeetingViewHolder>() {

    private val meetings = datas

    inner class MeetingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val weekText: TextView = itemView.findViewById(ViewIds.weekTv)
        val nameText: TextView = itemView.findViewById(ViewIds.meetingNameTv)
        val dateText: TextView = itemView.findViewById(ViewIds.dateTv)
        val placeText: TextView = itemView.findViewById(ViewIds.placeTv)
        val creatorText: TextView = itemView.findViewById(ViewIds.creatorTv)
    }

    override fun onBindViewHolder(holder: MeetingViewHolder, position: Int) {
        val data = meetings[position]
        holder.nameText.text = data.meetingName
        // isNullOrEmpty treats null and "" alike, and toString then yields the non-null text the
        // view needs; creator follows the same rule on the next line.
        holder.placeText.text = if (data.meetingPlace.isNullOrEmpty()) "--" else data.meetingPlace.toString()
        holder.creatorText.text = if(data.meetingCreator.isNullOrEmpty()) "--" else data.meetingCreator.toString()
        holder.weekText.text = TimeFomateUtils.getWeek(data.meetingStartDate)
        val fromTimeFormat =
            TimeFomateUtils.formatDate(data.meetingStartDate, 0)
        val toTimeFormat = TimeFomateUtils.formatDate(data.meetingFinishDate, 0)
        // Chooses the date text from the two formatted ends. If both are non-empty it shows "start
        // - end". If only the start formats, the start is shown alone. If the start is missing it
        // shows "--", even when a finish date exists. For example, a start that formats to X with
        // an empty end gives just X.
        val time = when {
            !fromTimeFormat.isNullOrEmpty() && !toTimeFormat.isNullOrEmpty() ->
                "$fromTimeFormat - $toTimeFormat"
            !fromTimeFormat.isNullOrEmpty() && toTimeFormat.isNullOrEmpty() -> {
                fromTimeFormat
            }
            else -> "--"
        }
        holder.dateText.text = time


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MeetingViewHolder {
        return MeetingViewHolder(
            LayoutInflater.from(context).inflate(LayoutRes.meetingItem, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return meetings.size
    }
}
