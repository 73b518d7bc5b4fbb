/*
 * Callbacks for the feedback presenter: boolean results for log actions and comment deletion, plus
 * loaded task detail.
 */
package com.brireno.modulecommand.ui.task.presenter

import com.brireno.modulebase.base.mvp.IBaseView
import com.brireno.modulecommand.net.data.task.TaskDetailBean

interface TaskFeedbackView : IBaseView {
    fun feedbackResponse(isSuccess: Boolean)
    fun delComment(isSuccess: Boolean)
    fun showTaskDetail(t: TaskDetailBean)
}
