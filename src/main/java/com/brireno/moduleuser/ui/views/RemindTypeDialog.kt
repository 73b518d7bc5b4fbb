/*
 * Lets the user pick a reminder direction, "UP" or "DOWN", from a radio group. The check listener
 * keeps selectedType in step with the checked button. RemindDialogBuild wires the confirm button
 * to report that value to RemindTypeListener and then dismiss, while cancel only dismisses.
 */
package com.brireno.moduleuser.ui.views

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import com.brireno.modulebase.view.dialog.BaseDialog

class RemindTypeDialog(context: Context) : BaseDialog(context) {

    /**
     * Starts as "UP" whatever the layout checks, and changes only when the group reports a check
     * on one of the two known ids.
     */
    private var selectedType = "UP"
    private var typeGroup: RadioGroup? = null
    private var cancelView: TextView? = null
    private var confirmView: TextView? = null

    init {
        setContentView(LayoutRes.dialog_remind_type)
        initViews()
    }

    private fun initViews() {
        typeGroup = findViewById(ViewIds.remind_type_group)
        val upView: RadioButton? = findViewById(ViewIds.remind_type_up)
        val downView: RadioButton? = findViewById(ViewIds.remind_type_down)
        cancelView = findViewById(ViewIds.cancelTv)
        confirmView = findViewById(ViewIds.confirmTv)
        cancelView?.setOnClickListenerWithTrigger {
            dismiss()
        }

        typeGroup?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                ViewIds.remind_type_up -> selectedType = "UP"
                ViewIds.remind_type_down -> selectedType = "DOWN"
            }
        }
    }


    class RemindDialogBuild(private val context: Context) {
        private var listener: RemindTypeListener? = null

        /**
         * The confirm handler is attached only here, so a dialog created without the builder has
         * no confirm action in this code.
         */
        fun build(): RemindTypeDialog {
            val dialog = RemindTypeDialog(context)
            dialog.confirmView?.setOnClickListenerWithTrigger {
                listener?.onTypeSelected(dialog.selectedType)
                dialog.dismiss()
            }

            return dialog
        }

        fun setListener(listener: RemindTypeListener): RemindDialogBuild {
            this.listener = listener

            return this
        }
    }

    /**
     * Receives the selected type, "UP" or "DOWN".
     */
    interface RemindTypeListener {
        fun onTypeSelected(type: String)
    }
}
