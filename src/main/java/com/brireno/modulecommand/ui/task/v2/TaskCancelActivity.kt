/*
 * Cancellation screen with collapsible basic-info and progress sections, each toggled by tapping
 * its header row; the back icon finishes the activity.
 */
package com.brireno.modulecommand.ui.task.v2

import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.R

class TaskCancelActivity : BaseTaskActivity() {
    override fun getLayoutID(): Int {
        return R.layout.activity_task_cancel
    }

    override fun init() {
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }
        })
        //基本信息
        val infoRl = findViewById<RelativeLayout>(R.id.infoRl)
        // Looked up as a plain View because extendLayout only changes its visibility.
        val infoCl = findViewById<View>(R.id.infoLl)
        extendLayout(infoRl, infoCl)

        //进度
        val rl3 = findViewById<RelativeLayout>(R.id.progressRl)
        val ll3 = findViewById<ConstraintLayout>(R.id.progressCl)

        // The progress header toggles independently of the info header, since each keeps its state
        // in its own tag.
        extendLayout(rl3, ll3)
    }
}
