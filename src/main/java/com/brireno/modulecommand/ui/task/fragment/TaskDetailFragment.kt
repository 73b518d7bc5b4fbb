/*
 * Shows one task's detail: an urgency badge, an elapsed-time label and a vertical timeline of its
 * flow entries. The caller passes a TaskDetailBean to showTaskDetail once the fragment's view
 * exists. The method sorts the flow entries by time and skips comments. For each remaining entry
 * it inflates a row, fills in the author, time, photos and a type-specific message, and appends
 * the row to flowLt. Every lookup goes through view!!, so calling it before the view is created or
 * after it is destroyed throws.
 */
package com.brireno.modulecommand.ui.task.fragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulecommand.DrawableIds
import com.brireno.modulecommand.LayoutIds
import com.brireno.modulecommand.ViewIds
import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.PhotoAdapter
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulecommand.net.data.task.TaskDetailBean

class TaskDetailFragment : BaseFragment() {

    override fun getLayoutID(): Int {
        return LayoutIds.fragment_task_detail
    }

    override fun initView() {
    }

    fun showTaskDetail(taskDetailBean: TaskDetailBean) {
        // A null emerg becomes "", and like any value other than "0", "1" or "2" it matches no
        // branch, so the badge keeps whatever state it already had.
        when (taskDetailBean.emerg ?: "") {
            "0" -> {//无紧急程度
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                view!!.findViewById<TextView>(ViewIds.levelTv).visibility = View.INVISIBLE
            }
            "1" -> {//普通紧急程度
                view!!.findViewById<TextView>(ViewIds.levelTv).visibility = View.VISIBLE
                view!!.findViewById<TextView>(ViewIds.levelTv).run {
                    text = "急"
                    setTextColor(Color.parseColor("#FF9327"))
                    setBackgroundResource(DrawableIds.bg_level_orange)
                    // mutate() gives this view its own copy of the drawable state, so setting
                    // alpha (50 of 255) does not tint other views that use the same background
                    // resource.
                    val drawable = this.background.mutate();
                    drawable.alpha = 50
                }
            }
            "2" -> {//紧急程度 2
                view!!.findViewById<TextView>(ViewIds.levelTv).visibility = View.VISIBLE
                view!!.findViewById<TextView>(ViewIds.levelTv).run {
                    text = "紧急"
                    setTextColor(Color.parseColor("#F35A58"))
                    setBackgroundResource(DrawableIds.bg_level_red)
                    val drawable = this.background.mutate();
                    drawable.alpha = 50
                }
            }
        }
        // A finished task shows the span from creation to finish; an open task shows creation to
        // now. If a needed date is null, the label keeps its previous text.
        if (taskDetailBean.status) {//已完成
            if (taskDetailBean.finishTime != null && taskDetailBean.createDate != null)
                view!!.findViewById<TextView>(ViewIds.dateLabelTv).text =
                    "任务共历时 ${TimeFomateUtils.getIntervalTimeString(taskDetailBean.createDate!!, taskDetailBean.finishTime!!)}"
        } else {
            if (taskDetailBean.createDate != null)
                view!!.findViewById<TextView>(ViewIds.dateLabelTv).text =
                    "已耗时 ${TimeFomateUtils.getIntervalTimeString(taskDetailBean.createDate!!, TimeFomateUtils.getNowTime())}"
        }
        // Clearing the container first means repeated calls rebuild the timeline instead of
        // appending duplicates.
        view!!.findViewById<LinearLayout>(ViewIds.flowLt).removeAllViews()
        // The index counts every sorted entry, comments included. If the earliest entry is a
        // comment, no row shows the header.
        taskDetailBean.taskFlowDto?.sortedWith(FlowComparator())?.forEachIndexed { index, flowItem ->
            if (flowItem.type != "COMMENT") {//不加入评论
                val taskFlowItem = LayoutInflater.from(context).inflate(LayoutIds.item_task_flow,null)
                if (index==0){//流程第一项
                    taskFlowItem.findViewById<View>(ViewIds.headerLt).visibility = View.VISIBLE
                }else if (index==taskDetailBean.taskFlowDto!!.size-1&&taskDetailBean.status){//已结束 流程最后一项
                    taskFlowItem.findViewById<View>(ViewIds.endTv).visibility = View.VISIBLE
                }

                taskFlowItem.findViewById<TextView>(ViewIds.feedbackTimeTv).text =
                    TimeFomateUtils.formatTime(flowItem.time)
                taskFlowItem.findViewById<TextView>(ViewIds.nameTv).text = flowItem.creatorName
                taskFlowItem.findViewById<TextView>(ViewIds.deptNameTv).run {
                    if (flowItem.creatorDeptName.isNullOrEmpty()){
                        visibility = View.GONE
                    }else{
                        visibility = View.VISIBLE
                        text = flowItem.creatorDeptName
                    }
                }
                val content = taskFlowItem.findViewById<TextView>(ViewIds.contentTv)
                val summary = taskFlowItem.findViewById<TextView>(ViewIds.maskTv)

                val background = taskFlowItem.findViewById<View>(ViewIds.contentLt)

                // Each inflated row gets its own mutable background, so the alpha of 51 applies
                // per row.
                val drawable = background.getBackground().mutate();
                drawable.alpha=51

                GlideImageLoader.displayCircleImage(
                    context!!,
                    flowItem.creatorAvatar,
                    taskFlowItem.findViewById(ViewIds.avatarIv),
                    DrawableIds.default_avatar
                )
                if (taskDetailBean.status) {//已完成
                    taskFlowItem.findViewById<ImageView>(ViewIds.statusIv).run {
                        setImageResource(DrawableIds.ic_flow_node)
                    }
                } else {
                    taskFlowItem.findViewById<ImageView>(ViewIds.statusIv).run {
                        setImageResource(DrawableIds.ic_flow_node)
                    }
                }

                val photoRecyclerView = taskFlowItem.findViewById<RecyclerView>(ViewIds.recyclerView)
                // images is one comma-separated string of image references, shown in a
                // three-column grid inside the scrolling timeline.
                if (!flowItem.images.isNullOrEmpty()) {
                    val photos = mutableListOf<String>()

                    // Drops a single trailing comma so split yields no empty last item:
                    // "a.jpg,b.jpg," becomes ["a.jpg","b.jpg"].
                    val tmp = if(flowItem.images?.endsWith(",")==true){
                        flowItem.images?.subSequence(0,flowItem.images!!.length-1)
                    }else{
                        flowItem.images
                    }

                    photos.addAll(tmp!!.split(","))
                    val photoAdapter = PhotoAdapter(context!!, photos)

                    photoRecyclerView.layoutManager = GridLayoutManager(context!!, 3)
                    photoRecyclerView.adapter = photoAdapter
                    photoRecyclerView.isNestedScrollingEnabled = false
                    photoRecyclerView.visibility = View.VISIBLE
                } else {
                    photoRecyclerView.visibility = View.GONE
                }
                when (flowItem.type) {
                    "CREATE" -> {
                        // Each name is appended as "@name、" and the final separator is cut:
                        // ["A","B"] gives "@A、@B". With no names the string stays empty, and
                        // substringBeforeLast returns it unchanged.
                        val mentions = StringBuffer()
                        flowItem.executorName?.forEach {
                            mentions.append("@$it、")
                        }
                        content.text = "指派任务：${mentions.toString().substringBeforeLast("、")}"
                    }
                    "TRANSFER" -> {
                        val mentions = StringBuffer()
                        flowItem.executorName?.forEach {
                            mentions.append("@$it、")
                        }
                        content.text = "流转任务：${mentions.toString().substringBeforeLast("、")}"
                        summary.run {
                            // Only transfer entries show the note line beneath the main text.
                            text = "备注：${flowItem.content}"
                            visibility = View.VISIBLE
                        }
                    }
                    "COMMENT" -> {
                        content.text = "评论任务：${flowItem.content}"
                    }
                    "FINISH" -> {
                        content.text = "结束了该任务"
                    }
                    else -> {
                        // Any type not listed here, including a null type, is shown as feedback
                        // with its content.
                        content.text = "反馈任务：${flowItem.content}"
                    }
                }
                // Rows are appended in ascending time order, so the oldest entry appears at the
                // top.
                view!!.findViewById<LinearLayout>(ViewIds.flowLt).addView(taskFlowItem)
            }
        }
    }


}
