/*
 * Screen for an adjustment request with three collapsible sections: before the adjustment, after
 * it, and progress. Each header row toggles its own body through extendLayout, and the back icon
 * closes the screen.
 */
package com.brireno.modulecommand.ui.task.v2

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.brireno.modulebase.view.TitleBar
import com.brireno.modulecommand.R

/**
 * 调整申请详情
 */
class TaskAdjustActivity : BaseTaskActivity() {
    override fun getLayoutID(): Int {
        return R.layout.activity_task_adjust
    }

    override fun init() {
        // The left title-bar icon simply finishes the activity.
        findViewById<TitleBar>(R.id.titleBar).setOnTitleBarClickListener(object : TitleBar.TitleBarClickListener() {
            override fun onLeftImageClicked() {
                finish()
            }

        })

        //事项调整前
        val rl1 = findViewById<RelativeLayout>(R.id.beforeRl)
        //事项调整前布局
        val ll1 = findViewById<View>(R.id.beforeLl)
        // Each extendLayout call keeps its own state in its header's tag, so the three sections
        // open and close independently.
        extendLayout(rl1, ll1)

        //事项调整后
        val rl2 = findViewById<RelativeLayout>(R.id.afterRl)
        //事项调整后布局
        val ll2 = findViewById<LinearLayout>(R.id.afterLl)

        extendLayout(rl2, ll2)

        //进度
        val rl3 = findViewById<RelativeLayout>(R.id.progressRl)
        // The progress body is a ConstraintLayout, but extendLayout only needs a View.
        val ll3 = findViewById<ConstraintLayout>(R.id.progressCl)

        extendLayout(rl3, ll3)
    }
}
