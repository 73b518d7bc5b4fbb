/*
 * Shows tasks as swipeable ViewPager pages, falling back to one placeholder page when the list is
 * empty. As in the alert pager, getCount records the mode in emptyFlag for instantiateItem to
 * read, and the stored emptyView lets getItemPosition force the placeholder to be rebuilt. Each
 * task page shows the title, the formatted creation time, and a person line chosen by whether the
 * saved user id matches the task's creator. Tapping a page opens the task's detail screen.
 */
package com.brireno.modulecommand.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulecommand.LayoutIds
import com.brireno.modulecommand.ViewIds
import com.brireno.modulecommand.net.data.task.TaskBean
import com.brireno.modulecommand.ui.task.TaskDetailActivity

class TaskPagerAdapter(val context: Context) : PagerAdapter() {

    private var emptyFlag: Boolean = false

    private val tasks = ArrayList<TaskBean>()

    private var emptyView: View? = null

    override fun getPageWidth(position: Int): Float {
        // With two or more tasks each page is 90% wide so the neighbouring page peeks in;
        // otherwise a page fills the width.
        return if (tasks.size > 1)
            0.9f
        else
            1f
    }

    override fun getCount(): Int {
        // For example, 0 tasks gives one page with emptyFlag true, while 4 tasks gives 4 pages
        // with emptyFlag false.
        return if (tasks.isEmpty()) {
            emptyFlag = true
            1
        } else {
            emptyFlag = false
            tasks.size
        }
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    override fun getItemPosition(`object`: Any): Int {
        if (`object` === emptyView) {
            // the empty placeholder page is always recreated
            return PagerAdapter.POSITION_NONE
        }
        // Task pages fall back to the default POSITION_UNCHANGED and keep their existing views.
        return super.getItemPosition(`object`)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view: View
        // This relies on getCount having run for the current data, since only getCount updates
        // emptyFlag.
        if (emptyFlag) {
            view = LayoutInflater.from(context).inflate(LayoutIds.taskEmptyPage, container, false)
            emptyView = view

        } else {
            view = LayoutInflater.from(context).inflate(LayoutIds.taskItem, container, false)

            val task: TaskBean = tasks[position]

            val titleView = view.findViewById<TextView>(ViewIds.titleTv)

            val dataView = view.findViewById<TextView>(ViewIds.dateTv)

            val creatorNameView = view.findViewById<TextView>(ViewIds.creatorNameTv)

            titleView.text = task.title

            dataView.text = TimeFomateUtils.formatTime(task.createDate)

            creatorNameView.text = task.creatorName

            // The saved value under "_user_id" is compared as a string with the task's creatorId,
            // and the result decides which party the page names.
            val isCreator = SharePreHelper.getInstance().getTextData("_user_id") == task.creatorId

            // The creator sees who executes the task, while anyone else sees who assigned it. The
            // department is added in full-width brackets only when present, for example
            // "执行人：X（Y）".
            if (isCreator) {
                if (task.executorDeptName.isNullOrEmpty()) {
                    creatorNameView.text = "执行人：${task.executorName}"
                } else {
                    creatorNameView.text = "执行人：${task.executorName}（${task.executorDeptName}）"
                }
            } else {
                if (task.creatorDeptName.isNullOrEmpty()) {
                    creatorNameView.text = "指派人：${task.creatorName}"
                } else {
                    creatorNameView.text = "指派人：${task.creatorName}（${task.creatorDeptName}）"
                }
            }

            view.setOnClickListener {
                TaskDetailActivity.start(context = context, id = task.id)
            }
        }

        // The returned View is the page key, matched by identity in isViewFromObject and removed
        // in destroyItem.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

}
