/*
 * Renders a task's history as inflated rows inside the progressLt container of this fragment's
 * layout. bindFlows must run after the view is created, since it relies on requireView. It clears
 * old rows, sorts the entries by time, keeps only comment entries, fills one row per entry, and
 * shows the descTv hint when no row was added. Taps on a comment are passed by log id to the
 * listener registered through setOnCommentLongClickListener. This happens only for the current
 * user's own comments, and only while the task's status is false.
 */
package com.brireno.modulecommand.ui.task.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.base.BaseFragment
import com.brireno.modulebase.base.PhotoAdapter
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.task.TaskDetailBean

class TaskProgressFragment : BaseFragment() {
    /**
     * Stays null until a listener is registered; taps made before then are dropped.
     */
    private var commentLongClickListener: OnCommentLongClickListener?=null
    override fun getLayoutID(): Int {
        return R.layout.modulecommand_fragment_task_progress
    }

    override fun initView() {
    }

    fun bindFlows(taskDetailBean: TaskDetailBean) {
        // Clearing first lets bindFlows be called again with fresh data without duplicating rows.
        requireView()
            .findViewById<LinearLayout>(R.id.progressLt)
            .removeAllViews()
        val taskFlowDto = taskDetailBean.taskFlowDto

        // With no flow list, the container stays empty and descTv keeps whatever visibility it
        // already had.
        if (taskFlowDto!=null){

            val sortFlows =
                taskFlowDto.sortedWith(
                    TaskFlowTimeComparator()
                )
            sortFlows.forEachIndexed { i, flow ->
                // only comment entries are listed here
                if (flow.type == "COMMENT") {
                    val itemView =
                        LayoutInflater.from(context).inflate(R.layout.modulecommand_task_flow_item, null)
                    // i counts every sorted entry, not only comments, so the header is hidden only
                    // when the earliest entry of all is a comment.
                    if (i == 0) {
                        itemView.findViewById<View>(R.id.headerLt).visibility = View.INVISIBLE
                    }
                    itemView.findViewById<TextView>(R.id.feedbackTimeTv).text =
                        TimeFomateUtils.formatTime(
                            flow.time
                        )
                    itemView.findViewById<TextView>(R.id.nameTv).text = flow.creatorName
                    val deptNameTv = itemView.findViewById<TextView>(R.id.orgTV)
                    if (flow.creatorDeptName.isNullOrEmpty()) {
                        deptNameTv.visibility = View.GONE
                    } else {
                        deptNameTv.visibility = View.VISIBLE
                        deptNameTv.text = flow.creatorDeptName
                    }
                    val contentTv = itemView.findViewById<TextView>(R.id.userInfoTV)
                    val maskTv = itemView.findViewById<TextView>(R.id.typeTitleTV)
                    val contentLt = itemView.findViewById<View>(R.id.typeBgV)
                    // mutate gives this row its own drawable state, so setting alpha to 51 of 255
                    // (20% opacity) does not fade other views that share the same background
                    // resource.
                    val drawable = contentLt.background.mutate()
                    drawable.alpha = 51
                    // context!! throws if the fragment is no longer attached when this runs.
                    GlideImageLoader.displayCircleImage(
                        context!!,
                        flow.creatorAvatar,
                        itemView.findViewById<ImageView>(R.id.avatarIV),
                        R.drawable.icon_user
                    )


                    itemView.findViewById<View>(R.id.leftLt).visibility = View.GONE
                    itemView.findViewById<View>(R.id.footerLt).visibility = View.GONE



                    val recyclerView = itemView.findViewById<RecyclerView>(R.id.rvPictures)
                    // images is a comma-separated list. A trailing comma is dropped first, so
                    // "a.jpg,b.jpg," yields two paths rather than two paths plus an empty string.
                    if (!flow.images.isNullOrEmpty()) {
                        val pics = flow.images
                        val images = ArrayList<String>()
                        images.addAll(
                            if (pics.endsWith(",")) {

                                pics.subSequence(0, pics.length - 1).split(",")
                            } else {
                                pics.split(",")
                            }
                        )
                        val adapter =
                            PhotoAdapter(
                                context!!,
                                images
                            )
                        recyclerView.layoutManager =
                            GridLayoutManager(context!!, 3)
                        recyclerView.adapter = adapter
                        // The grid uses 3 columns and does not scroll on its own, which leaves
                        // scrolling to the enclosing view.
                        recyclerView.isNestedScrollingEnabled = false
                        recyclerView.visibility = View.VISIBLE
                    } else {
                        recyclerView.visibility = View.GONE
                    }
                    when (flow.type) {
                        "CREATE" -> {
                            val sb = StringBuffer()
                            // Names are joined as "@name、" and the last separator is removed, so A
                            // and B become "@A、@B". A null name list leaves only the label.
                            flow.executorName?.forEach { name -> sb.append("@${name}、") }
                            var executorName: String = sb.toString()
                            executorName = executorName.removeSuffix("、")
                            contentTv.text = "指派任务：" + executorName

                        }
                        "TRANSFER" -> {

                            val sb = StringBuffer()
                            flow.executorName?.forEach { name -> sb.append("@${name}、") }
                            var executorName: String = sb.toString()
                            executorName = executorName.removeSuffix("、")
                            contentTv.text = "流转任务：" + executorName
                            // Unlike creation, a transfer also fills in and shows the remark line.
                            maskTv.text = "备注：" + flow.content
                            maskTv.visibility = View.VISIBLE
                        }
                        "COMMENT" -> {
                            contentTv.text = "评论任务：" + flow.content
                            contentLt.setOnClickListenerWithTrigger {
                                // The listener fires only while status is false and the entry's
                                // creatorId equals the user id stored under "_user_id". A missing
                                // taskLogId is sent as an empty string.
                                if (!taskDetailBean.status
                                    && flow.creatorId == SharePreHelper.getInstance().getTextData("_user_id")) {
                                    commentLongClickListener?.onCommentLongClick(flow.taskLogId?: "")
                                }
                            }
                        }
                        "FINISH"->{
                            contentTv.text = "结束了该任务"
                        }
                        else -> {
                            contentTv.text = "反馈任务：" + flow.content
                        }
                    }
                    // Rows are appended in sorted order, so the earliest comment comes first in
                    // the container.
                    requireView()
                        .findViewById<LinearLayout>(R.id.progressLt)
                        .addView(itemView)
                }

            }
            // childCount counts only the rows just added, because the container was cleared at the
            // start.
            if (requireView().findViewById<LinearLayout>(R.id.progressLt).childCount == 0){
                requireView().findViewById<TextView>(R.id.descTv).visibility = View.VISIBLE
            }else{
                requireView().findViewById<TextView>(R.id.descTv).visibility = View.GONE
            }
        }

    }

    fun setOnCommentLongClickListener(onCommentLongClickListener: OnCommentLongClickListener){
        this.commentLongClickListener = onCommentLongClickListener
    }

    interface OnCommentLongClickListener{
        fun onCommentLongClick(taskLogId: String)
    }
}
