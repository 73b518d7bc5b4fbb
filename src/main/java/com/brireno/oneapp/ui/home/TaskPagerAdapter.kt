/*
 * Builds ViewPager pages for task cards. getCount sets isEmpty, which instantiateItem then reads.
 * An empty list yields one remembered placeholder, which getItemPosition reports as POSITION_NONE.
 * Pages narrow to 0.9 width when more than one task exists. Each card shows the title, time and a
 * person line chosen by comparing a stored id with the task's creatorId, and a click opens the
 * task detail screen.
 */
package com.brireno.oneapp.ui.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.task.TaskBean
import com.brireno.modulecommand.ui.task.TaskDetailActivity

class TaskPagerAdapter(val context: Context) : PagerAdapter() {

    private var tasks: MutableList<TaskBean> = mutableListOf()

    private var emptyView: View? = null
    /**
     * Written by getCount and read by instantiateItem, so getCount must run first.
     */
    private var isEmpty = false

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {

        // An empty list still reports one page, the placeholder.
        if (tasks.isEmpty()) {
            isEmpty = true
            return 1
        } else {
            isEmpty = false
        }
        return tasks.size
    }

    override fun getItemPosition(`object`: Any): Int {

        if(`object` == emptyView) {

            return PagerAdapter.POSITION_NONE
        }

        return super.getItemPosition(`object`)
    }

    override fun getPageWidth(position: Int): Float {
        // Two or more tasks let the neighbouring card show; a single task fills the width.
        return if (tasks.size > 1) 0.9f else 1.0f
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val view = if (isEmpty) {

            val view = LayoutInflater.from(context).inflate(R.layout.command_item_task_empty_layout, container, false)
            emptyView = view

            view
        } else {

            val view = LayoutInflater.from(context).inflate(R.layout.command_item_task_layout, container, false)
            // position indexes tasks directly, which holds while getCount returned tasks.size.
            val task = tasks[position]

            val titleTv = view.findViewById<TextView>(R.id.titleTv)
            val dateTv = view.findViewById<TextView>(R.id.dateTv)
            val creatorNameTv = view.findViewById<TextView>(R.id.creatorNameTv)

            titleTv.text = task.title
            dateTv.text = TimeFomateUtils.formatTime(task.createDate)
            // This text is provisional, because both branches below overwrite it.
            creatorNameTv.text = task.creatorName

            // If the id stored under "_user_id" equals creatorId, the executor is shown; otherwise
            // the assigning creator is shown.
            val myId = SharePreHelper.getInstance().getTextData("_user_id")
            if (myId == task.creatorId) {

                val executorDeptName = task.executorDeptName
                // The department is added in brackets only when it is non-null and non-empty.
                if (executorDeptName == null || executorDeptName.isEmpty()) {
                    creatorNameTv.text = "执行人：${task.executorName}"
                } else {
                    creatorNameTv.text = "执行人：${task.executorName}（${task.executorDeptName}）"
                }
            } else {

                val creatorDeptName = task.creatorDeptName
                if (creatorDeptName == null || creatorDeptName.isEmpty()) {

                    creatorNameTv.text = "指派人：${task.creatorName}"
                } else {

                    creatorNameTv.text = "指派人：${task.creatorName}（${task.creatorDeptName}）"
                }
            }

            view.setOnClickListener {

                // The listener captures this page's task, so each card opens its own task id.
                TaskDetailActivity.start(context, task.id)
            }

            view
        }

        container.addView(view)

        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
