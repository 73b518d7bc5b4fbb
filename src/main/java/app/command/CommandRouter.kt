/*
 * Route-registered CommandProvider that turns each call into a screen launch. The command center
 * opens the task list and the command page opens the warning list. The two detail calls open a
 * warning or task detail screen for the given id, and init is empty.
 */
package app.command

import android.content.Context
import android.content.Intent

import com.alibaba.android.arouter.facade.annotation.Route
import com.brireno.modulecommand.ui.task.TaskDetailActivity
import com.brireno.modulecommand.ui.task.TaskListActivity
import com.brireno.modulecommand.ui.warning.WarningDetailActivity
import com.brireno.modulecommand.ui.warning.WarningListActivity
import com.brireno.modulerouter.provider.CommandProvider

@Route(name = "指挥中心", path = "/command/command")
class CommandRouter : CommandProvider {
    override fun openCommandCenter(context: Context) {
        context.startActivity(Intent(context, TaskListActivity::class.java))
    }

    override fun openCommandPage(context: Context) {
        context.startActivity(Intent(context, WarningListActivity::class.java))
    }

    override fun openCommandDetail(context: Context, alertId: String) {
        WarningDetailActivity.start(context, alertId)
    }

    /**
     * Despite its name, this takes a task id and opens the task detail screen, not any URL.
     */
    override fun openCommandUrl(context: Context, taskId: String) {
        TaskDetailActivity.start(context, taskId)
    }

    override fun init(context: Context) {
    }

}
