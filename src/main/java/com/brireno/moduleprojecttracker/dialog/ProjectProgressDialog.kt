/*
 * A full-width dialog pinned to the bottom that lists stage labels and reports the tapped index to
 * stageListener before it closes. showStages shows the dialog and then fits a fresh adapter, so
 * each call replaces the list.
 */
package com.brireno.moduleprojecttracker.dialog

import android.content.Context
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brireno.modulebase.view.dialog.BaseDialog
import com.brireno.moduleprojecttracker.adapter.LabelAdapter

class ProjectProgressDialog(context: Context) : BaseDialog(context) {

    init {
        setContentView(com.brireno.moduleprojecttracker.R.layout.c_dialog_pt_project_progress)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setCanceledOnTouchOutside(true)
        setFullScreenWidth()
        setAtBottom()
    }

    fun showStages(stages: List<String>) {
        // Showing first makes onCreate run, which applies the bottom and full-width placement
        // before the list is filled in.
        super.show()

        val rv = findViewById<RecyclerView>(com.brireno.moduleprojecttracker.R.id.stageRv)
        rv.layoutManager = LinearLayoutManager(context)
        val adapter = LabelAdapter(context, stages)
        adapter.setSelectedListener(object : LabelAdapter.LabelItemSelectedListener {
            override fun onItemSelected(position: Int) {
                // Read when the tap happens, so a listener set after showStages is still used.
                stageListener?.onItemSelected(position)
                dismiss()
            }

        })
        rv.adapter = adapter
    }

    /**
     * Public read with a private setter; callers set it through setOnStageSelectedListener.
     */
    var stageListener: LabelAdapter.LabelItemSelectedListener? = null
        private set

    fun setOnStageSelectedListener(onItemSelectedListener: LabelAdapter.LabelItemSelectedListener) {
        stageListener = onItemSelectedListener
    }
}
