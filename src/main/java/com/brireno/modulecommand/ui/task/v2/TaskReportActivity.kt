/*
 * Report screen with collapsible progress and basic-info sections. Each header row shows or hides
 * its body through extendLayout, and the back icon finishes the activity.
 */
package com.brireno.modulecommand.ui.task.v2

import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.R

class TaskReportActivity : BaseTaskActivity() {
    override fun getLayoutID(): Int {
        return R.layout.activity_task_report
    }

    override fun init() {
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })
        //进度
        val rl3 = findViewById<RelativeLayout>(R.id.progressRl)
        // The progress body is looked up as a ConstraintLayout; extendLayout only changes its
        // visibility.
        val ll3 = findViewById<ConstraintLayout>(R.id.progressCl)

        extendLayout(rl3, ll3)

        //基本信息
        val infoRl = findViewById<RelativeLayout>(R.id.infoRl)
        val infoCl = findViewById<View>(R.id.infoLl)
        // Info is wired after progress here, but the order does not matter because each toggle
        // keeps its own state in its header's tag.
        extendLayout(infoRl, infoCl)
    }
}
