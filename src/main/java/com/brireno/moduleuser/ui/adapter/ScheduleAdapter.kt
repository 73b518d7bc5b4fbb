/*
 * Shows one day's entries in a single RecyclerView, using separate row layouts for sign-in, plan
 * and meeting entries and a schedule layout for everything else. getItemViewType maps the DayData
 * type string to an int, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills the row according to the holder's class. When an entry's isVisible is false, placeholder
 * text replaces some or all of its details. Only schedule-layout rows respond to taps, passing
 * their DayData to the caller's listener. isCreatorView and name change how schedule descriptions
 * are worded.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.interfaces.AdapterItemClickListener
import com.brireno.modulebase.utils.UserHelper
import com.brireno.moduleuser.data.bean.schedule.DayData

class ScheduleAdapter(
    private val context: Context,
    list: List<DayData>,
    val itemClickListener: AdapterItemClickListener<DayData>,
    private val isCreatorView: Boolean,
    private val name: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These view type codes only need to be distinct and to match between getItemViewType and
     * onCreateViewHolder.
     */
    private val SIGNIN_TYPE = 0
    private val PLAN_TYPE = 1
    private val MEETING_TYPE = 2
    private val SCHEDULE_TYPE = 3

    private val items = list;

    class SignInItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val timeText: TextView = view.findViewById(ViewIds.timeTv)
        val addressText: TextView = view.findViewById(ViewIds.addressTv)
        val lineView: View = view.findViewById(ViewIds.line)
    }

    class PlanItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val workText: TextView = view.findViewById(ViewIds.workTv)
        val planText: TextView = view.findViewById(ViewIds.planTv)
        val lineView: View = view.findViewById(ViewIds.line)
    }

    class MeetingItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val themeText: TextView = view.findViewById(ViewIds.themeTv)
        val timeText: TextView = view.findViewById(ViewIds.timeTv)
        val addressText: TextView = view.findViewById(ViewIds.addressTv)
        val peopleText: TextView = view.findViewById(ViewIds.peopleTv)
        val lineView: View = view.findViewById(ViewIds.line)
    }

    class ScheduleItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentText: TextView = view.findViewById(ViewIds.contentTv)
        val timeText: TextView = view.findViewById(ViewIds.timeTv)
        val scheduleLayout: LinearLayout = view.findViewById(ViewIds.scheduleLl)
        val lineView: View = view.findViewById(ViewIds.line)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // An unrecognised type string maps to -1, which no branch in onCreateViewHolder handles,
        // so such an entry is shown with the schedule layout.
        return when (items[position].type) {
            "SIGNIN" -> SIGNIN_TYPE
            "PLAN" -> PLAN_TYPE
            "SCHEDULE" -> SCHEDULE_TYPE
            "MEETING" -> MEETING_TYPE
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // SCHEDULE_TYPE has no branch here; it reaches the default return below along with -1 and
        // any other value.
        when (viewType) {
            SIGNIN_TYPE -> return SignInItemViewHolder(LayoutInflater.from(context).inflate(LayoutRes.scheduleSignInItem, parent, false))
            PLAN_TYPE -> return PlanItemViewHolder(LayoutInflater.from(context).inflate(LayoutRes.schedulePlanItem, parent, false))
            MEETING_TYPE -> return MeetingItemViewHolder(
                LayoutInflater.from(
                    context
                )
                    .inflate(LayoutRes.scheduleMeetingItem, parent, false)
            )
        }
        return ScheduleItemViewHolder(LayoutInflater.from(context).inflate(LayoutRes.scheduleItem, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val dayData = items[position]
        when (holder) {
            is SignInItemViewHolder -> {
                // The divider is hidden only under the last item so the list ends without a
                // trailing line. It is set back to visible otherwise because holders are recycled;
                // the other row kinds repeat this rule.
                if (position == items.size - 1) {
                    holder.lineView.visibility = View.GONE
                } else {
                    holder.lineView.visibility = View.VISIBLE
                }
                // Sign-in rows show their time and address without checking isVisible.
                holder.timeText.text = items[position].time
                holder.addressText.text = items[position].address
            }
            is PlanItemViewHolder -> {
                if (position == items.size - 1) {
                    holder.lineView.visibility = View.GONE
                } else {
                    holder.lineView.visibility = View.VISIBLE
                }
                holder.planText.text = items[position].plan
                // A hidden plan still shows its plan text; only the work name is masked.
                holder.workText.text = if (dayData.isVisible) dayData.workName else "？？？？？"

            }
            is MeetingItemViewHolder -> {
                if (position == items.size - 1) {
                    holder.lineView.visibility = View.GONE
                } else {
                    holder.lineView.visibility = View.VISIBLE
                }
                // A hidden meeting masks its address, participants and theme but still shows its
                // time.
                if(dayData.isVisible){
                    holder.addressText.text = dayData.address
                    holder.peopleText.text = dayData.participant
                    holder.themeText.text = dayData.theme
                }else{
                    holder.addressText.text = "*****"
                    holder.peopleText.text = "*****"
                    holder.themeText.text = "*****"
                }
                holder.timeText.text = dayData.time
            }
            is ScheduleItemViewHolder -> {
                if (position == items.size - 1) {
                    holder.lineView.visibility = View.GONE
                } else {
                    holder.lineView.visibility = View.VISIBLE
                }
                // Builds the description from ifEdit, the creator and owner, and whether this is
                // the creator's view. For example, EDIT_NO in a non-creator view, with creator id
                // 1 named A and owner id 2 named B, gives "A为B创建【theme】". Equal ids, a missing
                // person, or the creator's view give the bare theme instead.
                val contentText = when(dayData.ifEdit){
                    "EDIT_NO" -> {
                        if(!isCreatorView){
                            if(dayData.docCreator != null && dayData.docOwner != null && dayData.docCreator!!.id != dayData.docOwner!!.id){
                                "${dayData.docCreator!!.name}为${dayData.docOwner!!.name}" +
                                        "创建【${dayData.theme}】"
                            }else{
                                dayData.theme
                            }
                        }else{
                            dayData.theme
                        }
                    }
                    "EDIT_ALL" -> {
                        // The creator is compared with the logged-in user id from UserHelper, not
                        // with the owner. This wording is used only in the creator's view and only
                        // when both creator and owner are present.
                        if(dayData.docCreator != null && dayData.docOwner != null && dayData.docCreator!!.id != UserHelper.getInstance().userId && isCreatorView){
                            "${dayData.docCreator!!.name}为您创建日程【${dayData.theme}】"
                        }else{
                            dayData.theme
                        }
                    }
                    "EDIT_NOTIFY" -> {
                        // Without an owner, the invitation text leaves out the inviter. In the
                        // non-creator view, this adapter's name is inserted as the invitee; for
                        // example, owner A, name B and theme T give "A邀请B参加【T】".
                        if(dayData.docOwner != null){
                            if(isCreatorView){
                                "${dayData.docOwner!!.name}邀请您参加【${dayData.theme}】"
                            }else{
                                "${dayData.docOwner!!.name}邀请$name" + "参加【${dayData.theme}】"
                            }
                        }else{
                            "邀请您参加【${dayData.theme}】"
                        }
                    }
                    else -> ""
                }
                // Masking is applied after the text is built, so a hidden entry shows asterisks
                // whatever its ifEdit value. A visible entry with an unknown ifEdit shows empty
                // text.
                holder.contentText.text = if(dayData.isVisible) contentText else "*****"
                holder.timeText.text = dayData.time
                // Only schedule-layout rows get a click handler, and that includes entries of
                // unrecognised type.
                holder.scheduleLayout.setOnClickListenerWithTrigger {
                    itemClickListener.onItemClick(dayData)
                }
            }
        }
    }
}
