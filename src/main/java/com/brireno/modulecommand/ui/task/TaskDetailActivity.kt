/*
 * Shows one task, loaded by the id passed in the launch intent, through a presenter that calls
 * back into showTaskDetail, feedbackResponse and delComment. A two-tab pager holds a detail
 * fragment and a progress fragment. Each time data arrives or the tab changes, updateToolbar
 * rebuilds the bottom buttons from the task's status, its action and the selected tab. Those
 * buttons open a FeedbackPopup for feedback, comments or transfer. For a transfer, people are
 * picked in a member chooser whose result returns through onActivityResult into the shared
 * executors list. After a successful submit or delete the detail is reloaded, so the screen always
 * reflects the server state.
 */
package com.brireno.modulecommand.ui.task

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.brireno.modulecommand.R
import app.format.NumberFormats
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.brireno.modulebase.base.BaseMVPActivity
import com.brireno.modulebase.base.FragmentViewPagerAdapter
import com.brireno.modulebase.beans.CheckBean
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.extension.toast
import com.brireno.modulebase.utils.UserHelper
import com.brireno.modulebase.utils.rx.RxBus
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulebase.view.dialog.ConfirmDialog
import com.brireno.modulecommand.dialog.FeedbackPopup
import com.brireno.modulecommand.net.data.task.TaskDetailBean
import com.brireno.modulecommand.ui.alert.AlertDetailActivity
import com.brireno.modulecommand.ui.task.presenter.TaskFeedbackPresenter
import com.brireno.modulecommand.ui.task.presenter.TaskFeedbackView
import com.brireno.modulecommand.ui.task.fragment.TaskDetailFragment
import com.brireno.modulecommand.ui.task.fragment.TaskProgressFragment
import com.brireno.modulerouter.provider.UserProvider

class TaskDetailActivity : BaseMVPActivity<TaskFeedbackView, TaskFeedbackPresenter>(), TaskFeedbackView {
    companion object {
        /**
         * The id stored under "id" here is read back in init and drives the first loadTaskDetail
         * call.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, TaskDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Null when the intent carries no id, in which case nothing is ever loaded.
     */
    private var taskId: String? = null
    /**
     * Set only by showTaskDetail. updateToolbar and showFeedbackPopup do nothing useful until it
     * is non-null.
     */
    private var taskDetail: TaskDetailBean? = null
    private var feedbackPopup: FeedbackPopup? = null
    private var detailFragment: TaskDetailFragment? = null
    private var progressFragment: TaskProgressFragment? = null
    /**
     * People chosen for a transfer. It is cleared whenever a popup opens, filled by
     * onActivityResult and read when a transfer is submitted.
     */
    private var executors:MutableList<CheckBean> = ArrayList()

    override fun getPresenter(): TaskFeedbackPresenter {
        return TaskFeedbackPresenter(applicationContext, this)
    }

    /**
     * The toolbar appears only for a loaded task whose status is false. Its buttons then depend on
     * the tab: tab 0 switches on the task's action, and any other tab offers only commenting.
     */
    private fun updateToolbar() {
        if (taskDetail != null && !taskDetail!!.status) {
            val toolLt = findViewById<LinearLayout>(R.id.toolLt)
            toolLt.visibility = View.VISIBLE
            val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
            if (tabLayout.selectedTabPosition == 0) {
                // A null action becomes "", which falls to the else branch and hides the whole
                // toolbar.
                when (taskDetail!!.action ?: "") {
                    "CREATE" -> {
                        findViewById<TextView>(R.id.dispatchTv).visibility = View.VISIBLE
                        findViewById<View>(R.id.toolLine).visibility = View.VISIBLE

                        findViewById<TextView>(R.id.dispatchTv).text = "结束任务"
                        findViewById<TextView>(R.id.feedbackTv).text = "任务反馈"

                        findViewById<TextView>(R.id.dispatchTv).setOnClickListenerWithTrigger {
                            showFinishDialog()
                        }
                        findViewById<TextView>(R.id.feedbackTv).setOnClickListenerWithTrigger {
                            showFeedbackPopup(true, "FEEDBACK")
                        }
                    }
                    "CC" -> {
                        findViewById<TextView>(R.id.dispatchTv).visibility = View.GONE
                        findViewById<View>(R.id.toolLine).visibility = View.GONE

                        findViewById<TextView>(R.id.feedbackTv).text = "任务评论"
                        findViewById<TextView>(R.id.feedbackTv).setOnClickListenerWithTrigger {
                            showFeedbackPopup(true, "COMMENT")
                        }
                    }
                    "EXECUTOR" -> {
                        // An EXECUTOR task with isTrans set keeps only the feedback button;
                        // otherwise the transfer button and its divider are shown as well.
                        if (taskDetail!!.isTrans) {
                            findViewById<TextView>(R.id.dispatchTv).visibility = View.GONE
                            findViewById<View>(R.id.toolLine).visibility = View.GONE
                        } else {
                            findViewById<TextView>(R.id.dispatchTv).visibility = View.VISIBLE
                            findViewById<View>(R.id.toolLine).visibility = View.VISIBLE
                        }

                        findViewById<TextView>(R.id.dispatchTv).text = "任务流转"
                        findViewById<TextView>(R.id.feedbackTv).text = "任务反馈"

                        // Transfer passes isLog=false, so the submit goes to transferTask instead
                        // of addTaskLog.
                        findViewById<TextView>(R.id.dispatchTv).setOnClickListenerWithTrigger {
                            showFeedbackPopup(false, "TRANSFER")
                        }
                        findViewById<TextView>(R.id.feedbackTv).setOnClickListenerWithTrigger {
                            showFeedbackPopup(true, "FEEDBACK")
                        }
                    }
                    else -> toolLt.visibility = View.GONE
                }
            } else {
                // Tab 1 (comments) always offers only a comment button, whatever the action.
                findViewById<TextView>(R.id.dispatchTv).visibility = View.GONE
                findViewById<View>(R.id.toolLine).visibility = View.GONE

                findViewById<TextView>(R.id.feedbackTv).text = "任务评论"
                findViewById<TextView>(R.id.feedbackTv).setOnClickListenerWithTrigger {
                    showFeedbackPopup(true, "COMMENT")
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.toolLt).visibility = View.GONE
        }

    }

    /**
     * isLog picks the submit path: true sends addTaskLog with logType, false sends transferTask
     * with the chosen executor ids.
     */
    private fun showFeedbackPopup(isLog:Boolean, logType: String) {
        if (taskDetail == null) return
        // The popup heading is the trimmed title, or the description when the title is blank. For
        // example, a title of "  " gives the description.
        var taskNode = taskDetail!!.title?.trim()
        if (taskNode.isNullOrEmpty()) {
            taskNode = taskDetail!!.description
        }
        // popup mode: 0 transfer, 1 feedback, 2 comment
        val popupType = when (logType) {
            "TRANSFER" -> 0
            "FEEDBACK" -> 1
            else -> 2
        }
        // Clearing here stops people chosen in an earlier popup from leaking into a new transfer.
        executors.clear()
        feedbackPopup = FeedbackPopup(this, taskNode ?: "", popupType)
        feedbackPopup?.showAtBottom(findViewById<TextView>(R.id.feedbackTv))
        feedbackPopup?.setOnFeedbackListener(object : FeedbackPopup.OnFeedbackListener {
            override fun onAddPersonClick() {
                // The ids already chosen plus the current user's id are passed to the chooser as
                // its existing-selection list.
                var choiceBeans:MutableList<String> = ArrayList()
                executors.forEach {
                    choiceBeans.add(it.id)
                }
                choiceBeans.add(UserHelper.getInstance().userId)
                // Request code 100 must match the check in onActivityResult, or the chosen people
                // never reach executors.
                ARouter.getInstance()
                        .navigation(UserProvider::class.java)
                        ?.chooseMembers(this@TaskDetailActivity, 9, 100, choiceBeans)
            }

            override fun onFeedbackSubmit(data: String) {
                // Without an id there is nothing to submit against, so the text is dropped.
                if (taskId == null) return
                if(isLog) {
                    mPresenter?.addTaskLog(taskId!!, data, logType)
                } else {
                    val nextExecutors: MutableList<String> = ArrayList()
                    executors.forEach {
                        nextExecutors.add(it.id)
                    }
                    mPresenter?.transferTask(taskId!!, data, nextExecutors)
                }
            }

        })
    }

    /**
     * Reached through a long press on a comment in the progress fragment. The outcome comes back
     * through delComment.
     */
    private fun showDeleteDialog(taskLogId: String) {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("确定删除此评论？")
        builder.setOnRightAction(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mPresenter?.deleteComment(taskLogId)
            }
        })
        builder.setConfirmLabel("确认")
        builder.setCancelLabel("取消")
        builder.create().show()
    }

    /**
     * Confirming calls finishTask. The result arrives asynchronously through the presenter's
     * callback.
     */
    private fun showFinishDialog() {
        val builder = ConfirmDialog.ConfirmDialogBuilder(this)
        builder.setTitle("结束后任务状态为已完成，且不再能提交反馈，是否确认？")
        builder.setOnRightAction(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (taskId == null) return
                mPresenter?.finishTask(taskId!!)
            }
        })
        builder.setConfirmLabel("确认结束")
        builder.setCancelLabel("暂时不")
        builder.create().show()

    }

    override fun getLayoutID(): Int {
        return R.layout.activity_task_detail
    }

    override fun init() {
        super.init()
        val titleBar = findViewById<TitleBar>(R.id.title_bar)
        setTitleBarBackEnable(titleBar)

        detailFragment = TaskDetailFragment()
        progressFragment = TaskProgressFragment()
        // The long-press listener is attached before the fragment goes into the pager, so it is in
        // place once the comments are shown.
        progressFragment!!.setOnCommentLongClickListener(object : TaskProgressFragment.OnCommentLongClickListener {
            override fun onCommentLongClick(taskLogId: String) {
                showDeleteDialog(taskLogId)
            }

        })

        val fragments: MutableList<Fragment> = ArrayList()
        fragments.add(detailFragment!!)
        fragments.add(progressFragment!!)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // With two pages, a limit of 2 keeps both fragments alive, so showTaskDetail can push data
        // into either one whichever tab is showing.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = FragmentViewPagerAdapter(fragments, supportFragmentManager)
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)

        // Tab labels are set after setupWithViewPager, which creates the tabs from the adapter.
        tabLayout.getTabAt(0)?.setText("任务追踪")
        tabLayout.getTabAt(1)?.setText("任务评论")

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Re-running updateToolbar on every tab change swaps the button set between the
            // tracking tab and the comment tab.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateToolbar()
            }

        })

        taskId = intent.getStringExtra("id")
        if (taskId != null) {
            mPresenter?.loadTaskDetail(taskId!!)
        }

    }

    /**
     * Called by the presenter on each load and reload. It stores the bean first, so updateToolbar
     * further down sees the new status and action.
     */
    @SuppressLint("SetTextI18n")
    override fun showTaskDetail(taskDetailBean: TaskDetailBean) {
        taskDetail = taskDetailBean
        findViewById<TextView>(R.id.descriptionTv).text = taskDetailBean.description.toString()
        findViewById<TextView>(R.id.creatorNameTv).text = "指派人：${taskDetailBean.creatorName}"
        val taskNode = taskDetailBean.title?.trim()
        if (!taskNode.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.titleLt).visibility = View.VISIBLE
            findViewById<TextView>(R.id.titleTv).text = taskNode
        } else {
            findViewById<LinearLayout>(R.id.titleLt).visibility = View.GONE
        }

        // Names are joined with "、" and the trailing separator is cut off: ["A","B"] becomes
        // "A、B、", then "A、B". An empty or null list shows "--".
        if (!taskDetailBean.executorName.isNullOrEmpty()) {
            val buffer = StringBuffer()
            taskDetailBean.executorName!!.forEach {
                buffer.append(it)
                buffer.append("、")
            }
            findViewById<TextView>(R.id.executorNameTv).text = buffer.toString().substringBeforeLast("、")
        } else {
            findViewById<TextView>(R.id.executorNameTv).text = "--"
        }

        // Same joining as for executors, but the whole cc row is hidden when there are no names.
        if (!taskDetailBean.ccName.isNullOrEmpty()) {
            val buffer = StringBuffer()
            taskDetailBean.ccName!!.forEach {
                buffer.append(it)
                buffer.append("、")
            }
            findViewById<TextView>(R.id.ccNameTv).text = buffer.toString().substringBeforeLast("、")
            findViewById<LinearLayout>(R.id.ccLt).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ccLt).visibility = View.GONE
        }

        updateToolbar()

        // The alert card is filled only when a warning exists. When there is none, the card's
        // visibility is left as it was.
        if (taskDetailBean.indexWarningMsg != null) {
            val alert = taskDetailBean.indexWarningMsg!!
            findViewById<RelativeLayout>(R.id.alertLt).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.alertLt).setOnClickListenerWithTrigger {
                AlertDetailActivity.start(this, alert.id)
            }
            findViewById<TextView>(R.id.alertTitleTv).text = alert.title
            findViewById<TextView>(R.id.explainTv).text = alert.explain

            // A non-zero compareType uses its own name. Otherwise threshold_type picks the label:
            // 0 and 1 each have a fixed label, and any other value falls to the third.
            if(alert.compareType != 0) {
                findViewById<TextView>(R.id.thresholdNameTv).text = alert.compareTypeName
            } else {
                findViewById<TextView>(R.id.thresholdNameTv).text = when(alert.threshold_type) {
                    0 -> "内控值"
                    1 -> "行业值"
                    else -> "目标值"
                }
            }

            // A null unit becomes "", so the comparisons and string templates below never see
            // null.
            val indexUnit = if(alert.indexUnit.isNullOrEmpty()) {
                ""
            } else {
                alert.indexUnit
            }
            // This one compound unit switches to money formatting, where NumberFormats supplies
            // both the number text and its unit for the value and the threshold.
            if(indexUnit != "总计-亿元、城市/项目-万元") {
                var indexVal = alert.indexVal
                var threshold = alert.threshold
                // For "%" both numbers are converted through NumberFormats.toPercentValue before
                // display. Other units show the raw strings.
                if(indexUnit == "%") {

                    indexVal = NumberFormats.toPercentValue(alert.indexVal).toString()
                    threshold = NumberFormats.toPercentValue(alert.threshold).toString()
                }

                findViewById<TextView>(R.id.indexValTv).text = indexVal
                findViewById<TextView>(R.id.indexUnitTv).text = indexUnit
                findViewById<TextView>(R.id.thresholdTv).text = "${threshold}${indexUnit}"
            } else {
                findViewById<TextView>(R.id.indexValTv).text = NumberFormats.formatMoney(alert.indexVal)
                findViewById<TextView>(R.id.indexUnitTv).text = NumberFormats.getMoneyUnit(alert.indexVal)
                findViewById<TextView>(R.id.thresholdTv).text = "${NumberFormats.formatMoney(alert.threshold)}${NumberFormats.getMoneyUnit(alert.threshold)}"
            }
        }



        // Both fragments receive the same bean, so the tabs stay consistent with the header.
        detailFragment?.showTaskDetail(taskDetailBean)
        progressFragment?.bindFlows(taskDetailBean)
    }

    /**
     * On success, reloading refreshes the toolbar and fragments with the new task state, and the
     * RxBus post notifies other subscribers that task data changed. Failure only shows a toast.
     */
    override fun feedbackResponse(success: Boolean) {
        if (success) {
            if (taskId != null) {
                mPresenter?.loadTaskDetail(taskId!!)
                RxBus.post("cn.nhdc.oneapp.task")//发出通知
            }
        } else {
            toast("数据提交失败")
        }
    }

    /**
     * A successful delete reloads the detail so the progress fragment drops the comment.
     */
    override fun delComment(success: Boolean) {
        if (success) {
            toast("评论删除成功")
            if (taskId != null) {
                mPresenter?.loadTaskDetail(taskId!!)
            }
        } else {
            toast("评论删除失败")
        }
    }

    /**
     * Handles only the member chooser's result: RESULT_OK with request code 100 and a non-null
     * intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 100 && data != null) {
            // The chooser returns a JSON array under "beans", parsed with CheckBeanListType. A
            // null or empty result leaves the list empty.
            val result = data.getStringExtra("beans")
            var executorList: MutableList<CheckBean> = ArrayList()
            if (!result.isNullOrEmpty()) {
                executorList = Gson().fromJson(result, CheckBeanListType().type)
            }
            val buffer = StringBuffer()
            if (!executorList.isEmpty()) {
                // New picks are appended, so choosing twice in one popup accumulates people until
                // the next popup clears the list.
                executors.addAll(executorList)
            }
            // The popup's name line is rebuilt from the whole list, joined with "、" and with the
            // trailing separator removed, as in showTaskDetail.
            executors.forEach {
                buffer.append("${it.name}、")
            }
            feedbackPopup?.setExecutorName(buffer.toString().substringBeforeLast("、"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posts an RxBus event when the screen is destroyed, for subscribers elsewhere.
        RxBus.post("cn.nhdc.oneapp.command0")
    }

}
