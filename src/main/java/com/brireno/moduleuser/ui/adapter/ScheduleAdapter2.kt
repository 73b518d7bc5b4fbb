/*
 * Renders one day's schedule entries, choosing a row kind from each DayData type string and a
 * seasonal or normal layout for each kind. getItemViewType maps the type to a code,
 * onCreateViewHolder inflates the layout for that code, and onBindViewHolder passes the entry to
 * the matching holder's bind. replaceData swaps the whole list and shows either emptyView or
 * recyclerView, which only has an effect once the caller has assigned both. The self flag and
 * roleText, also set from outside, change the wording of generic rows, and only those rows report
 * taps through itemClickListener.
 */
package com.brireno.moduleuser.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brireno.moduleuser.R
import com.brireno.modulebase.Configuration
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.interfaces.AdapterItemClickListener
import com.brireno.modulebase.utils.UserHelper
import com.brireno.moduleuser.data.bean.schedule.DayData

class ScheduleAdapter2(private var context: Context, var mDatas: MutableList<DayData>)
    :RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Read by EditViewHolder to choose second-person wording, as when the schedule shown is the
     * viewer's own.
     */
    var self = false
    /**
     * Assigned only through setOnItemClickListener, because the setter is private.
     */
    var itemClickListener:AdapterItemClickListener<DayData>? = null
        private set

    /**
     * Optional views that replaceData toggles. While they are null, replaceData only updates the
     * data.
     */
    var emptyView:View? = null
    var recyclerView:RecyclerView? = null

    /**
     * Inserted into invitation text in place of the second person when self is false.
     */
    var roleText = ""

    override fun getItemCount(): Int {
        return mDatas.size
    }


    // View types: 0 sign-in, 1 plan, 2 meeting, 3 any other entry
    override fun getItemViewType(position: Int): Int {
        // Type strings match exactly, so an unknown type such as SCHEDULE falls to the generic
        // row, code 3.
        return when(mDatas[position].type){
            "SIGNIN"->{
                0
            }
            "PLAN"->{
                1
            }
            "MEETING"->{
                2
            }
            else->{
                3
            }
        }
    }

    fun setOnItemClickListener(listener: AdapterItemClickListener<DayData>){
        itemClickListener = listener
    }

    fun replaceData(list:MutableList<DayData>?){
        // The list is cleared first, so a null or empty input leaves no rows and the empty view is
        // shown instead.
        mDatas.clear()
        if(list.isNullOrEmpty()){
            emptyView?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        }else{
            emptyView?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
            mDatas.addAll(list)
        }
        // A full refresh is needed because the whole content may differ from before.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if(holder is SignInViewHolder){
            holder.bind(mDatas[position])
        }else if(holder is PlanViewHolder){
            holder.bind(mDatas[position])
        }else if(holder is MeetingViewHolder){
            holder.bind(mDatas[position])
        }else if(holder is EditViewHolder){
            holder.bind(mDatas[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
         return when(viewType){
             0->{
                 // Each kind has a seasonal layout chosen by Configuration.isNewYearSkin when the
                 // view is inflated. Both variants must declare the view ids that the holder looks
                 // up.
                 val layoutId = if(Configuration.isNewYearSkin()){
                     R.layout.item_schedule_sign_in_new_year
                 }else{
                     R.layout.item_schedule_sign_in
                 }
                 SignInViewHolder(LayoutInflater.from(context).inflate(layoutId,parent,false))
             }
             1->{
                 val layoutId = if(Configuration.isNewYearSkin()){
                     R.layout.item_schedule_plan_new_year
                 }else{
                     R.layout.item_schedule_plan
                 }
                 PlanViewHolder(LayoutInflater.from(context).inflate(layoutId,parent,false))
             }
             2->{
                 val layoutId = if(Configuration.isNewYearSkin()){
                     R.layout.item_schedule_meeting_new_year
                 }else{
                     R.layout.item_schedule_meeting
                 }
                 MeetingViewHolder(LayoutInflater.from(context).inflate(layoutId,parent,false))
             }
             else->{
                 val layoutId = if(Configuration.isNewYearSkin()){
                     R.layout.item_schedule_edit_new_year
                 }else{
                     R.layout.item_schedule_edit
                 }
                 EditViewHolder(LayoutInflater.from(context).inflate(layoutId,parent,false))
             }
         }

    }

    inner class SignInViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        private val timeTv: TextView = itemView.findViewById(R.id.timeTv)
        private val locationTv: TextView = itemView.findViewById(R.id.locationTv)

        fun bind(data: DayData){
            // The title is a fixed label, and only the time and address come from the entry.
            titleTv.text = "签到"
            timeTv.text = data.time
            locationTv.text = data.address
        }
    }

    inner class PlanViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        private val planTv: TextView = itemView.findViewById(R.id.planTv)

        fun bind(data: DayData){
            titleTv.text = data.plan
            // Hidden entries keep the plan title but show a placeholder instead of the work name.
            planTv.text = if(data.isVisible) data.workName else "????"
        }
    }
    inner class MeetingViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        private val timeTv: TextView = itemView.findViewById(R.id.timeTv)
        private val locationTv: TextView = itemView.findViewById(R.id.locationTv)
        private val peopleTv: TextView = itemView.findViewById(R.id.peopleTv)

        fun bind(data: DayData){
            // For hidden meetings the theme, place and participants are masked, while the time
            // stays visible.
            titleTv.text = if(data.isVisible) data.theme else "*****"
            locationTv.text = if(data.isVisible) data.address else "*****"
            peopleTv.text =if(data.isVisible)  data.participant else "*****"
            timeTv.text = data.time
        }
    }

    inner class EditViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        private val titleTv: TextView = itemView.findViewById(R.id.titleTv)
        private val timeTv: TextView = itemView.findViewById(R.id.timeTv)

        private val scheduleCl: ConstraintLayout = itemView.findViewById(R.id.scheduleCl)

        /**
         * Builds the title from ifEdit, self and the creator and owner. EDIT_NO names both only
         * when self is false and their ids differ. EDIT_NOTIFY words an invitation to you or to
         * roleText, or a generic one when there is no owner. EDIT_ALL names the creator only when
         * both are known, the creator is not the current user and self is true. Every other case
         * shows the theme, and an ifEdit outside these three leaves content empty.
         */
        fun bind(data:DayData){
            var content:String = ""
            val ifEdit = data.ifEdit
            val docOwner = data.docOwner
            val docCreator = data.docCreator
            when(ifEdit){
                "EDIT_NO" -> {
                    content = if(!self){
                        if(docCreator != null && docOwner != null && docCreator.id != docOwner.id){
                            "${docCreator.name}"+"为${docOwner.name}"+"创建【${data.theme}】"
                        }else{
                            data.theme
                        }
                    }else{
                        data.theme
                    }

                }
                "EDIT_NOTIFY" -> {
                    content = if(docOwner != null){
                        if(self){
                            "${docOwner.name}邀请您参加【${data.theme}】"
                        }else{
                            "${docOwner.name}邀请${roleText}参加【${data.theme}】"
                        }
                    }else{
                         "邀请您参加【${data.theme}】"
                    }
                }
                "EDIT_ALL" -> {
                    content = if(docCreator != null && docOwner != null && docCreator.id != UserHelper.getInstance().userId){
                        if(self){
                            "${docCreator.name}为您创建日程【${data.theme}】"
                        }else{
                           data.theme
                        }
                    }else{
                       data.theme
                    }
                }
            }
            // Visibility is applied last, so a hidden entry shows the mask whatever text was
            // built.
            titleTv.text = if(!data.isVisible) "*****" else content
            timeTv.text = data.time
            // The tap hands back the DayData itself, and nothing happens while no listener is set.
            scheduleCl.setOnClickListenerWithTrigger {
                itemClickListener?.onItemClick(data)
            }

        }
    }
}
