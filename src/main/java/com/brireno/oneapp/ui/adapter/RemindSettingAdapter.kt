/*
 * Shows reminder settings as rows, each with a time, a repeat-days label and an on/off switch, and
 * passes row actions to a RemindActionListener. A switch click writes the switch's checked state
 * into the item and reports it through onStateChanged. A long press on the row goes to
 * onDeleteClicked and a tap goes to onEditClicked. replaceAll and updateEnable only change the
 * backing list and make no notify call.
 */
package com.brireno.oneapp.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L
import com.brireno.oneapp.R
import com.brireno.oneapp.net.data.sign.RemindSettingListData
import com.brireno.oneapp.ui.sign.listener.RemindActionListener

/**
 * remindList is the list passed in, not a copy, so replaceAll clears and refills that same object.
 */
class RemindSettingAdapter(
    private val context: Context,
    private var remindList: MutableList<RemindSettingListData>,
    private val listener: RemindActionListener<RemindSettingListData>
) :
    RecyclerView.Adapter<RemindSettingAdapter.RemindSettingViewHolder>() {
    /**
     * Indexed by weekday number minus one, so 1 maps to the first name and 7 to the last.
     */
    private val weekDayNames = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    override fun onBindViewHolder(holder: RemindSettingViewHolder, position: Int) {
        val item = remindList[position]
        holder.timeView.text = item.noticeTime
        holder.workTimeView.text = formatRepeatDays(item.dateType, item.dateNum)
        holder.enableSwitch.isChecked= item.enable
        holder.enableSwitch.setOnClickListenerWithTrigger {
            L.i("---- "+holder.enableSwitch.isChecked)
            // Written back into the list so that a later rebind shows the new state.
            remindList[position].enable=holder.enableSwitch.isChecked
            listener.onStateChanged(item, holder.enableSwitch.isChecked, position)
        }
        // Returning true consumes the long press, so it doesn't also fire the click listener.
        holder.remindLayout.setOnLongClickListener {
            listener.onDeleteClicked(item)
            true
        }
        holder.remindLayout.setOnClickListenerWithTrigger {
            listener.onEditClicked(item)
        }

    }

    override fun getItemCount(): Int {
        return remindList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RemindSettingViewHolder {
        return RemindSettingViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_choose_remind, parent, false)
        )
    }

    class RemindSettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val remindLayout: RelativeLayout = view.findViewById(R.id.remindRl)
        val timeView: TextView = view.findViewById(R.id.timeText)
        val workTimeView: TextView = view.findViewById(R.id.workTime)
        val enableSwitch: Switch = view.findViewById(R.id.switchChoose)
    }

    fun replaceAll(list: List<RemindSettingListData>) {
        remindList.clear()
        remindList.addAll(list)
    }

    fun updateEnable(position: Int,enable:Boolean){
        remindList[position].enable=enable
    }

    /**
     * "WORK_DAY" gives a fixed label, and any other type parses dateNum. Backslashes are stripped
     * first so that escaped JSON text still parses. A list with seven entries gets the every-day
     * label. Otherwise the names are joined with commas in list order, so "[1,3,5]" gives the
     * first, third and fifth names.
     */
    private fun formatRepeatDays(dateType: String, dateNum: String): String {
        return when(dateType){
            "WORK_DAY"->{
                "工作日"
            }else->{
                // dateNum is a JSON array of weekday numbers, 1 = Monday
                val list =
                    Gson().fromJson<MutableList<Int>>(dateNum.replace("\\",""), object : TypeToken<MutableList<Int>>() {}.type)
                if (list.size == weekDayNames.size) {
                    "每一天"
                }else{
                    var result = ""
                    list.forEachIndexed { index, weekIndex ->
                        result += weekDayNames[weekIndex - 1] + if (index != list.size - 1) {
                            ","
                        } else {
                            ""
                        }
                    }
                    result
                }
            }
        }
    }
}
