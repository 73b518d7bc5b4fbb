/*
 * Shows a NumberPicker limited to 1 through 100 with cancel and confirm buttons, both of which
 * dismiss before calling their listener. NumberPickerBuild copies a value-change listener and a
 * confirm listener into a new dialog. show() then sets the starting value and attaches the
 * value-change listener. Confirm passes only the clicked view, so the picked number reaches
 * callers through the value-change listener.
 */
package com.brireno.moduleuser.ui.views

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import app.resources.LayoutRes
import app.resources.ViewIds
import com.brireno.modulebase.view.dialog.BaseDialog

class NumberPickerDialog(context: Context) : BaseDialog(context) {
    private val picker: NumberPicker
    private val cancelView: TextView
    private val confirmView: TextView
    private var valueChangeListener: NumberPicker.OnValueChangeListener? = null
    /**
     * Set with setInitialValue before show; null makes show start at 1.
     */
    private var initialValue: Int? = null
    private var confirmListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null

    init {
        setContentView(LayoutRes.dialog_number_picker)
        picker = findViewById(ViewIds.picker)
        cancelView = findViewById(ViewIds.cancelTv)
        confirmView = findViewById(ViewIds.confirmTv)

        picker.maxValue = 100
        picker.minValue = 1

        cancelView.setOnClickListener {
            dismiss()
            cancelListener?.onClick(it)
        }
        confirmView.setOnClickListener {
            dismiss()
            confirmListener?.onClick(it)
        }
    }

    fun setInitialValue(value: Int) {
        this.initialValue = value
    }

    override fun show() {
        super.show()

        // Value and listener are applied on every show, after super.show(), so setInitialValue
        // must be called before show to take effect.
        picker.value = initialValue ?: 1
        picker.setOnValueChangedListener(valueChangeListener)
    }

    class NumberPickerBuild(private val context: Context) {
        private var dialog: NumberPickerDialog? = null
        private var valueChangeListener: NumberPicker.OnValueChangeListener? = null
        private var confirmListener: View.OnClickListener? = null
        private var cancelListener: View.OnClickListener? = null

        /**
         * The builder has no cancel setter, so built dialogs get a null cancelListener and cancel
         * just dismisses.
         */
        fun build(): NumberPickerDialog {
            dialog = NumberPickerDialog(context)
            dialog?.cancelListener = cancelListener
            dialog?.confirmListener = confirmListener
            dialog?.valueChangeListener = valueChangeListener
            return dialog!!
        }

        fun setValueChangeListener(onValueChangeListener: NumberPicker.OnValueChangeListener): NumberPickerBuild {
            this.valueChangeListener = onValueChangeListener
            return this
        }

        fun setConfirmListener(onConfirmListener: View.OnClickListener): NumberPickerBuild {
            this.confirmListener = onConfirmListener
            return this
        }

    }
}
