/*
 * Lists shift reminders and, while there are fewer than five, adds a footer row that opens the
 * add-reminder screen. removeReminder, setReminderEnabled, updateReminder and addReminder change
 * the passed-in list directly, and each ends with a full refresh. Content rows turn a reminder
 * into a shift-and-time line plus a weekday summary. Switch taps, taps and long presses are
 * forwarded to the RemindListener set through setListener; while none is set, they do nothing.
 */
package com.brireno.moduleuser.ui.adapter.attendance

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.L
import com.brireno.moduleuser.data.bean.signin.RemindData
import com.brireno.moduleuser.ui.activity.synergy.setting.AddRemindSettingActivity

/**
 * 班次提醒
 */
class RemindAdapter(
    private val activity: Activity,
    private val reminds: MutableList<RemindData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: RemindListener? = null

    private val weekNames = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")

    enum class ViewType {
        Content,
        Foot
    }

    /**
     * The footer is an extra row only while there are fewer than five reminders. With 3 reminders
     * there are 4 rows and the footer sits at position 3; with 5 reminders there are exactly 5
     * content rows and no add row.
     */
    override fun getItemCount(): Int {
        return if (reminds.size < 5) reminds.size + 1 else reminds.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (reminds.size < 5) {
            if (position == reminds.size) {
                ViewType.Foot.ordinal
            } else {
                ViewType.Content.ordinal
            }
        } else {
            ViewType.Content.ordinal
        }
    }

    /**
     * Removing a reminder can bring the count below five, which makes the footer row reappear on
     * the refresh.
     */
    fun removeReminder(position: Int) {
        reminds.removeAt(position)
        notifyDataSetChanged()
    }

    fun setListener(listener: RemindListener) {
        this.listener = listener
    }

    fun setReminderEnabled(position: Int, remindData: Boolean) {
        reminds[position].enable = remindData
        notifyDataSetChanged()
    }

    fun updateReminder(reminder: RemindData, position: Int) {
        // A negative position means there is no row to replace, so the call is ignored.
        if (position < 0) return

        reminds[position] = reminder

        notifyDataSetChanged()
    }

    fun addReminder(reminder: RemindData) {
        reminds.add(reminder)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ContentHolder -> holder.bind(position, reminds[position])
            is FootHolder -> holder.bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ViewType.Content.ordinal) {
            ContentHolder(
                LayoutInflater.from(activity).inflate(LayoutRes.itemRemind, parent, false)
            )
        } else {
            FootHolder(
                LayoutInflater.from(activity).inflate(LayoutRes.itemRemindFoot, parent, false)
            )
        }
    }

    inner class ContentHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val shiftTv: TextView = view.findViewById(ViewIds.timeTv)
        private val weekTv: TextView = view.findViewById(ViewIds.weekTv)
        private val remindSwitch: Switch = view.findViewById(ViewIds.switchView)
        private val lineView: View = view.findViewById(ViewIds.lineView)
        private val remindLayout: RelativeLayout = view.findViewById(ViewIds.remindRl)

        fun bind(position: Int, remindData: RemindData) {
            if (adapterPosition == 0) {
                lineView.visibility = View.GONE
            } else {
                lineView.visibility = View.VISIBLE
            }

            // These handlers capture the position passed to bind, which is why every list change
            // in this adapter rebinds all rows rather than just the changed one.
            remindSwitch.setOnClickListenerWithTrigger {
                listener?.onSwitchChanged(position, remindData)
            }

            remindLayout.setOnLongClickListener {
                listener?.onRemindLongClick(position, remindData.id)
                // Returning false reports the long press as not consumed.
                false
            }

            remindLayout.setOnClickListenerWithTrigger {
                // The item itself carries its row index to onRemindClick, because that callback
                // gets no position argument.
                remindData.position = position // list position
                listener?.onRemindClick(remindData)
            }

            // Any type other than "UP" is shown as an off-work shift.
            val shift = if (remindData.type == "UP") "上班" else "下班"

            remindSwitch.isChecked = remindData.enable

            shiftTv.text = "$shift (${remindData.noticeTime})"
            when (remindData.dateType) {
                "WORK_DAY" -> weekTv.text = "工作日提醒"
                "CUSTOM" -> {
                    // For CUSTOM, dateNum is a JSON array of day numbers from 1 to 7, mapped onto
                    // weekNames with Monday first. For example, [1,3,5] gives Monday, Wednesday
                    // and Friday, each preceded by a space.
                    val type = object : TypeToken<List<Int>>() {}.type
                    val dateNums = Gson().fromJson<List<Int>>(remindData.dateNum, type)

                    val weeks = StringBuffer("")
                    for (d in dateNums) {
                        val position = d - 1
                        weeks.append(" ${weekNames[position]}")
                    }

                    weekTv.text = weeks.toString()
                }
            }

        }
    }

    inner class FootHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val addLayout: LinearLayout = view.findViewById(ViewIds.addRemindLl)

        fun bind() {
            // Opens AddRemindSettingActivity from the adapter's activity with the fixed number 17,
            // without going through RemindListener.
            addLayout.setOnClickListener {
                L.i("--- FootHolder addRemindLl")
                AddRemindSettingActivity.start(activity, 17)
            }
        }
    }

    /**
     * Callbacks for content rows. onSwitchChanged and onRemindLongClick receive the row index
     * captured at bind time, while onRemindClick gets it through remindData.position.
     */
    interface RemindListener {
        fun onRemindClick(remindData: RemindData)
        fun onSwitchChanged(itemPosition: Int, remindData: RemindData)
        fun onRemindLongClick(itemPosition: Int, remindId: String)
    }
}
