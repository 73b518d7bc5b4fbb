/*
 * Shows the detail screen for one alert. The launching intent carries the alert id and a flag that
 * controls whether the history row is shown. init sets up the click handlers and then asks the
 * presenter for the detail, the tasks and the history. The presenter answers through the AlertView
 * callbacks, and each callback fills its own part of the screen. History is only stored when it
 * arrives; it is shown in a popup later, when the count row is tapped.
 */
package com.brireno.modulecommand.ui.alert

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brireno.modulebase.base.BaseMVPActivity
import com.brireno.modulebase.utils.SharePreHelper
import com.brireno.modulebase.utils.TimeFomateUtils
import com.brireno.modulebase.utils.image.GlideImageLoader
import com.brireno.modulecommand.R
import com.brireno.modulecommand.dialog.AlertHistoryPopup
import com.brireno.modulecommand.net.data.alert.AlertBean
import com.brireno.modulecommand.net.data.alert.AlertDetailBean
import com.brireno.modulecommand.net.data.alert.AlertTaskBean
import com.brireno.modulecommand.ui.alert.mvp.AlertPresenter
import com.brireno.modulecommand.ui.alert.mvp.AlertView
import com.brireno.modulecommand.ui.task.TaskDetailActivity
import com.brireno.modulecommand.ui.task.TaskDispatchActivity
import app.format.NumberFormats
import kotlinx.android.synthetic.main.command_activity_alert_detail.*

class AlertDetailActivity : BaseMVPActivity<AlertView, AlertPresenter>(), AlertView {
    companion object {
        /**
         * The extras "id" and "showHistory" are read back in init under the same keys. showHistory
         * defaults to true both here and on the reading side, so omitting it shows the history
         * row.
         */
        fun start(context: Context, id: String, showHistory: Boolean = true) =
            context.startActivity(Intent(context, AlertDetailActivity::class.java).apply {
                putExtra("id", id)
                putExtra("showHistory", showHistory)
            })

    }

    // Stays null if the intent has no "id" extra. In that case nothing is loaded, and the dispatch
    // click does nothing.
    private var alertId: String? = null
    override fun getLayoutID(): Int {
        return R.layout.command_activity_alert_detail
    }

    override fun getPresenter(): AlertPresenter =
        AlertPresenter(this.applicationContext, this)


    // Set only by showAlertHistory. Until the presenter replies it is null, so tapping the count
    // row before then opens no popup.
    private var alertHistory: List<AlertBean>? = null
    override fun init() {
        super.init()

        val showHistory = intent.getBooleanExtra("showHistory", true)
        alert_count_lt.visibility = if (showHistory) View.VISIBLE else View.GONE

        setTitleBarBackEnable(title_bar)
        alert_count_lt.setOnClickListener {
            showHistoryPopup()
        }

        // alertId is read when the click happens, not when the listener is set, so assigning it
        // further down in init still takes effect.
        dispatch_tv.setOnClickListener {
            if (alertId != null) {
                TaskDispatchActivity.startWithWarning(this, "", alertId!!)
            }
        }

        alertId = intent.getStringExtra("id")
        if (alertId != null) {
            mPresenter?.loadAlertDetail(alertId!!)
            mPresenter?.loadAlertTasks(alertId!!)
            mPresenter?.loadAlertHistory(alertId!!)
        }

    }


    private fun showHistoryPopup() {

        // This check also returns early for an empty history list, not just a null one.
        if (alertHistory.isNullOrEmpty()) {
            return
        }
        // The highlight stays on while the popup is open, and the dismiss listener below switches
        // it back off.
        highlightCount(true)
        val alertHistoryPopup = AlertHistoryPopup(this, alertHistory!!)
        alertHistoryPopup.toggle(alert_count_lt)
        alertHistoryPopup.setOnDismissListener {
            highlightCount(false)
        }
    }


    // true gives the colour and fold icon for an open popup; false restores the colour and unfold
    // icon for the closed state.
    private fun highlightCount(highlight: Boolean) {
        if (highlight) {
            tvHistoryCount1.setTextColor(ContextCompat.getColor(this, R.color.c_2AB0E2))
            historyTotalTv.setTextColor(ContextCompat.getColor(this, R.color.c_2AB0E2))
            ivHistoryFold.setImageResource(R.drawable.command_ic_fold_2)

        } else {
            tvHistoryCount1.setTextColor(ContextCompat.getColor(this, R.color.c_33C0FF))
            historyTotalTv.setTextColor(ContextCompat.getColor(this, R.color.c_33C0FF))
            ivHistoryFold.setImageResource(R.drawable.command_ic_unfold)

        }


    }

    override fun showAlertDetail(alertData: AlertDetailBean) {
        alertTitleTv.text = alertData.title
        historyTotalTv.text = "${alertData.historyTotal}次"

        explainTv.text = "  ${alertData.explain}"

        alertCreateDateTv.text = TimeFomateUtils.formatTime(alertData.createDate)

        var value = ""

        // A null unit becomes an empty string, so the comparisons below match and the
        // concatenation never prints "null".
        var indexUnit = alertData.indexUnit
        if (indexUnit.isNullOrEmpty()) {
            indexUnit = ""
        }

        // For this money unit label, the value and the threshold each get their own unit from
        // NumberFormats.getMoneyUnit. Because of that, the threshold text can carry a different
        // unit from the one shown next to the value.
        if (indexUnit == "总计-亿元、城市/项目-万元") {
            // Money amounts carry a unit derived from the value itself
            indexValTv.text = NumberFormats.formatMoney(alertData.indexVal)
            indexUnitTv.text = NumberFormats.getMoneyUnit(alertData.indexVal)
            thresholdTv.text =
                "${NumberFormats.formatMoney(alertData.threshold)}${NumberFormats.getMoneyUnit(alertData.threshold)}"
        } else {
            // With "%", both numbers are passed through toPercentValue. Any other unit shows the
            // raw strings, and the unit is appended to the threshold.
            if (indexUnit == "%") {
                indexValTv.text = NumberFormats.toPercentValue(alertData.indexVal).toString()
                value = NumberFormats.toPercentValue(alertData.threshold).toString()
            } else {
                indexValTv.text = alertData.indexVal
                value = alertData.threshold
            }
            indexUnitTv.text = indexUnit
            thresholdTv.text = value + indexUnit
        }


        // A non-zero compareType uses the name supplied with the data. Otherwise threshold_type 0,
        // 1 and 2 map to fixed labels, and any other value gets the same label as 2.
        if (alertData.compareType != 0) {
            thresholdNameTv.text = alertData.compareTypeName
        } else {
            thresholdNameTv.text = when (alertData.threshold_type) {
                0 -> "内控值"
                1 -> "行业值"
                2 -> "目标值"
                else -> "目标值"
            }
        }


        // Builds the recipient line from a fixed prefix, then each head user as @name with
        // separators between them. A cc section follows only when ccUserList is non-empty. For
        // example, heads A and B with cc C gives prefix@A、@B，抄送@C.
        val sb = StringBuffer()
        sb.append("推送预警消息")
        val headUserList = alertData.headUserList
        if (!headUserList.isNullOrEmpty()) {
            var userId = SharePreHelper.getInstance().getTextData("_user_id")
            for (t in headUserList) {

                sb.append("@${t.username}")
                // The separator is skipped for any entry equal (==) to the last one, so an earlier
                // entry equal to the last also gets no separator after it.
                if (t != headUserList.last()) {
                    sb.append("、")
                }


                // The dispatch button is made visible only when the stored current-user id matches
                // a head user. This method never hides it.
                if (t.userId == (userId)) {
                    dispatch_tv.visibility = View.VISIBLE
                }
            }

        }
        val ccUserList = alertData.ccUserList
        if (!ccUserList.isNullOrEmpty()) {
            sb.append("，抄送")
            for (t in ccUserList) {

                sb.append("@${t.username}")
                if (t != ccUserList.last()) {
                    sb.append("、")
                }
            }

        }

        personTv.text = sb

    }


    // Only caches the list; showHistoryPopup builds the popup from it on tap.
    override fun showAlertHistory(datas: List<AlertBean>) {

        alertHistory = datas

    }

    override fun showAlertTask(tasks: List<AlertTaskBean>) {
        // Clears earlier rows first, so a repeated callback replaces the rows instead of stacking
        // them. An empty list leaves the section blank.
        llAlertTask.removeAllViews()
        if (tasks.isEmpty()) {
            return
        }

        tasks.forEachIndexed { index, item ->
            val itemView: View = LayoutInflater.from(this).inflate(R.layout.command_view_task_item, null)

            val creatorAvatarIv = itemView.findViewById<ImageView>(R.id.ivAlertAvatar)
            val creatorNameTv = itemView.findViewById<TextView>(R.id.tvAlertCreatorName)
            val creatorOrgNameTv = itemView.findViewById<TextView>(R.id.tvAlertCreatorPost)
            val createDateTv = itemView.findViewById<TextView>(R.id.tvAlertCreatorDepartment)
            val executorNameTv = itemView.findViewById<TextView>(R.id.tvAlertAssignTask)

            val ivStatus = itemView.findViewById<ImageView>(R.id.ivStatus)
            // The last row hides its connector line. INVISIBLE keeps the space the line took up,
            // so the row layout does not shift.
            if (index == (tasks.size - 1)) {
                itemView.findViewById<View>(R.id.leftLine).visibility = View.INVISIBLE
            }

            itemView.findViewById<View>(R.id.llAlertItem).setOnClickListener {
                TaskDetailActivity.start(this, item.id)
            }
            // Status 0 shows the ongoing icon, and every other status value shows the completed
            // icon.
            ivStatus.setImageResource(
                if (item.status == 0) R.drawable.command_pop_task_status_ongoing else R.drawable.command_pop_task_status_completed)
            GlideImageLoader.displayImage(this, item.creatorAvatar, creatorAvatarIv, R.drawable.common_default_head)
            creatorNameTv.text = item.creatorName
            creatorOrgNameTv.text = item.creatorOrgName
            createDateTv.text = TimeFomateUtils.formatTime(item.createDate)

            executorNameTv.text = "指派任务@${item.executorName}"



            llAlertTask.addView(itemView)


        }

    }

}
