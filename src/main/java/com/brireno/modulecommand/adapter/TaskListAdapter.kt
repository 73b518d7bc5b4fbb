/*
 * Shows a paged list of tasks on top of BaseListAdapter; getObservable fetches each page for the
 * current actionType. After each load, loadComplete switches between the list and the empty view,
 * sorts the loaded tasks by status and redraws everything. Each holder shows a header above the
 * first task whose status is true. Tapping a row marks the task as viewed, redraws the row and
 * opens the detail screen.
 */
package com.brireno.modulecommand.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import module.command.base.DrawableIds
import module.command.base.LayoutIds
import module.command.base.ViewIds
import com.brireno.modulebase.base.BaseListAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.net.ResponseModel
import com.brireno.modulebase.net.ResponseModelPage
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulecommand.net.CommandDataManager
import com.brireno.modulecommand.net.data.task.TaskBean
import com.brireno.modulecommand.ui.task.TaskDetailActivity
import io.reactivex.Observable

class TaskListAdapter(context: Context,
                      recycleView: RecyclerView,
                      emptyTv: TextView) : BaseListAdapter<TaskBean, TaskListAdapter.TaskViewHolder>(context, false){

    private val recyclerView = recycleView
    private val emptyView = emptyTv

    /**
     * Any value other than "CREATE" shows the assigner line instead of the executor line.
     */
    private var actionType = "EXECUTOR"

    /**
     * compareValues puts false before true, so tasks with status false come first. sortWith is
     * stable, so the loaded order is kept within each group.
     */
    class StatusComparator : Comparator<TaskBean> {
        override fun compare(o: TaskBean, o1: TaskBean): Int {
            return compareValues(o.status, o1.status)
        }
    }

    fun setActionType(action: String) {
        // Set before refreshing so that the reload's getObservable call requests this action type.
        actionType = action
        super.refresh(null)
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        holder.init(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val inflater = LayoutInflater.from(mContext)
        val view = inflater.inflate(LayoutIds.item_task_list,parent,false)
        return TaskViewHolder(view)
    }

    override fun loadComplete(isFirstPage: Boolean) {
        super.loadComplete(isFirstPage)
        // recycler 显示或者隐藏
        recyclerView.visibility = if (mTotalCount == 0) View.GONE else View.VISIBLE
        emptyView.visibility = if (mTotalCount == 0) View.VISIBLE else View.GONE
        if (mDatas.size > 1){
            mDatas.sortWith(StatusComparator())
        }
        // A full redraw is needed because sorting can move any row.
        notifyDataSetChanged()
    }

    override fun getObservable(pageIndex: Int): Observable<ResponseModel<ResponseModelPage<TaskBean>>> {
        return CommandDataManager.instance(mContext).getTaskList(actionType, pageIndex)
    }

    inner class TaskViewHolder : RecyclerView.ViewHolder{
        private var levelTv: TextView
        private var titleTv: TextView
        private var dateTv: TextView
        private var creatorNameTv: TextView
        private var statusIv: ImageView
        private var typeIv: ImageView
        private var headerLt : View

        constructor(itemView: View) : super(itemView) {
            levelTv = itemView.findViewById(ViewIds.level_tv)
            titleTv = itemView.findViewById(ViewIds.task_title_tv)
            dateTv = itemView.findViewById(ViewIds.date_tv)
            creatorNameTv = itemView.findViewById(ViewIds.creator_name_tv)
            statusIv = itemView.findViewById(ViewIds.status_iv)
            typeIv = itemView.findViewById(ViewIds.type_iv)
            headerLt = itemView.findViewById(ViewIds.header_layout)

            itemView.setOnClickListenerWithTrigger {
                // adapterPosition is read at click time. Setting isView makes the rebound row hide
                // typeIv.
                mDatas[adapterPosition].isView = true
                notifyItemChanged(adapterPosition)
                TaskDetailActivity.start(mContext, mDatas[adapterPosition].id)
            }
        }

        fun init(position: Int) {
            val bean: TaskBean = mDatas[position]

            val isStatus: Boolean
            // The header appears only where status switches from false to true. For statuses
            // [false, false, true, true], only index 2 gets it; if the first item is true, the
            // header is at 0.
            if (position > 0) {
                val preBean = mDatas[position - 1]
                isStatus = (bean.status && !preBean.status)
            } else {
                // 当前为第一个
                isStatus = bean.status
            }
            if (isStatus) {
                headerLt.visibility = View.VISIBLE
            } else {
                headerLt.visibility = View.GONE
            }

            // The title is trimmed, and a null or blank title falls back to description.
            var content = bean.title?.trim()
            if (content.isNullOrEmpty()) {
                content = bean.description
            }
            // Titles longer than 14 characters are cut to 14 and followed by "...". A 20-character
            // title therefore shows 14 characters plus the ellipsis.
            if (content.length > 14) {
                titleTv.text = content.subSequence(0, 14).toString() + "..."
            } else {
                titleTv.text = content
            }
            dateTv.text = TimeFomateUtils.formatTime(bean.createDate)


            if (bean.status) {
                statusIv.setBackgroundResource(DrawableIds.ic_task_status_on)
            } else {
                statusIv.setBackgroundResource(DrawableIds.ic_task_status_off)
            }
            // The type icon is shown only for tasks not yet viewed. It uses one image for type "0"
            // and another for every other type.
            if (bean.isView) {
                typeIv.visibility = View.GONE
            } else {
                typeIv.visibility = View.VISIBLE
                if (bean.type == "0") {
                    typeIv.setImageResource(DrawableIds.ic_task_type_zero)
                } else {
                    typeIv.setImageResource(DrawableIds.ic_task_type_other)
                }
            }



            // Visibility is reset on each bind because "0" makes the view INVISIBLE. A null emerg
            // becomes "", which matches no branch.
            levelTv.visibility = View.VISIBLE
            when (bean.emerg ?: "") {
                "0" -> levelTv.visibility = View.INVISIBLE
                "1" -> {
                    levelTv.setText("急")
                    levelTv.setTextColor(Color.parseColor("#FF9327"))
                    levelTv.setBackgroundResource(DrawableIds.bg_level_urgent)
                    // mutate() keeps this alpha change from affecting other views that share the
                    // same drawable. 50 is on the 0–255 scale.
                    levelTv.background.mutate().alpha = 50
                }
                "2" -> {
                    levelTv.setText("紧急")
                    levelTv.setTextColor(Color.parseColor("#F35A58"))
                    levelTv.setBackgroundResource(DrawableIds.bg_level_critical)
                    levelTv.background.mutate().alpha = 50
                }
            }




            if (actionType != "CREATE") { // 我执行
                if (bean.creatorDeptName.isNullOrEmpty()) {
                    creatorNameTv.text = "指派人：" + bean.creatorName
                } else {
                    // The department is added in parentheses only when it is present.
                    creatorNameTv.text = "指派人：" + bean.creatorName + "（" + bean.creatorDeptName + "）"

                }
            } else { // 我指派
                if (!bean.executorName.isNullOrEmpty()) {
                    // Each name is followed by "、", and the trailing separator is then dropped.
                    // For example, ["A","B"] gives "执行人：A、B".
                    val s = StringBuffer()
                    s.append("执行人：")
                    bean.executorName.forEach { itName ->
                        s.append(itName)
                        s.append("、")
                    }
                    creatorNameTv.text = s.toString().substringBeforeLast("、")

                } else {
                    creatorNameTv.text = "执行人：--"
                }
            }
        }
    }
}
