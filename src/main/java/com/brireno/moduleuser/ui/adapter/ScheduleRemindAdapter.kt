/*
 * Shows a schedule's reminders as rows that read a fixed prefix, the lead time and a unit word.
 * When deletable is true, one extra trailing row is added for creating a reminder. The view type
 * decides which layout and holder are created. onBindViewHolder routes taps to the optional
 * ItemActionListener: delete icons report their position and the add row reports an add request.
 * When deletable is false, neither the delete icons nor the add row appear.
 */
package com.brireno.moduleuser.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import app.user.listener.ItemActionListener
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.moduleuser.data.bean.schedule.ScheduleRemindListData

class ScheduleRemindAdapter(
    private val context: Context,
    private val scheduleList: List<ScheduleRemindListData>, private var deletable: Boolean,val listener: ItemActionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val addViewType = 1

    private val normalViewType = 0


    /**
     * The extra slot exists only when deletable is true, so with 2 reminders the count is 3 and
     * position 2 is the add row.
     */
    override fun getItemCount(): Int {
        return if (deletable){
            scheduleList.size+1
        } else {
            scheduleList.size
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The test reduces to position == scheduleList.size, so only the slot past the last
        // reminder gets the add type, and that slot exists only when getItemCount adds it.
        return if (position + 1 == scheduleList.size + 1) {
            addViewType
        } else {
            normalViewType
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ReminderViewHolder) {
            holder.remindText.text = "日程开始前"+scheduleList[position].fdBeforeTime+formatTimeUnit(scheduleList[position].fdTimeUnit)
            if (deletable) {
                holder.deleteIcon.visibility = View.VISIBLE
                holder.deleteIcon.setOnClickListenerWithTrigger {
                    // The listener receives the position captured at bind time.
                    listener?.onDeleteItemClick(position)
                }
            } else {
                holder.deleteIcon.visibility = View.GONE
            }

        } else if (holder is AddRemindViewHolder) {
            holder.addRemindLayout.setOnClickListenerWithTrigger {
                listener?.onAddItemClick()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == normalViewType) {
            val itemView =
                LayoutInflater.from(context).inflate(LayoutRes.item_schedule_remind, parent, false)
            ReminderViewHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(context).inflate(LayoutRes.item_schedule_remind_add, parent, false)
            AddRemindViewHolder(itemView)
        }
    }

    class ReminderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val remindText: TextView = itemView.findViewById(ViewIds.remindTv)
        val deleteIcon: ImageView = itemView.findViewById(ViewIds.deleteIv)

    }

    class AddRemindViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val addRemindLayout: RelativeLayout = itemView.findViewById(ViewIds.addRemindRl)

    }

    /**
     * Maps MINUTE, HOUR and DAY to their unit words. Any other value yields an empty string, so
     * the row then ends right after the number.
     */
    private fun formatTimeUnit(value: String): String {
        return when (value) {
            "MINUTE" -> "分钟"
            "HOUR" -> "小时"
            "DAY" -> "天"
            else -> ""
        }
    }


}
