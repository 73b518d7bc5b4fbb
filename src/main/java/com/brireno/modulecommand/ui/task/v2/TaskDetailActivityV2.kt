/*
 * Task detail screen with three collapsible sections: basic info, progress, and a second progress
 * area backed by a RecyclerView. Each is toggled by tapping its header row.
 */
package com.brireno.modulecommand.ui.task.v2

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.brireno.modulecommand.R

class TaskDetailActivityV2 : BaseTaskActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context, id: String) {
            // Callers open this screen through start, which stores the task id as the "id" intent
            // extra.
            context.startActivity(Intent(context, TaskDetailActivityV2::class.java).putExtra("id", id))
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_task_detail_v2
    }

    override fun init() {
        //基本信息
        val infoRl = findViewById<RelativeLayout>(R.id.infoRl)
        val infoCl = findViewById<View>(R.id.infoLl)
        // The first tap on the info header shows its body, because extendLayout starts the tag at
        // false.
        extendLayout(infoRl, infoCl)

        //进度
        val rl3 = findViewById<RelativeLayout>(R.id.progressRl)
        val ll3 = findViewById<ConstraintLayout>(R.id.progressCl)
        extendLayout(rl3, ll3)

        // The second progress header uses the id progressRL2, and its body is a RecyclerView that
        // is toggled the same way as the other sections.
        val rl2 = findViewById<RelativeLayout>(R.id.progressRL2)
        val ll2 = findViewById<RecyclerView>(R.id.progressRv)

        extendLayout(rl2, ll2)
    }
}
