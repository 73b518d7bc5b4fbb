/*
 * Lets the user pick a year from 1982 to 2082 and a month, then passes them to an
 * OnDateChooseListener on confirm. The pickers are filled and set to the current date in
 * onCreate(), which runs during the first show(). For this reason show(year, month) sets its
 * values after show(), overriding those defaults. Cancel and confirm both dismiss the dialog.
 */
package com.brireno.modulebase.view.dialog

import android.content.Context
import android.os.Bundle
import com.brireno.modulebase.R
import com.brireno.modulebase.extension.setOnClickListenerWithTrigger
import kotlinx.android.synthetic.main.common_dialog_year_picker_layout.*
import java.util.Calendar

class YearPickerDialog(context: Context) : BaseDialog(context) {

    private var mOnDateChooseListener: OnDateChooseListener? = null

    init {
        setContentView(R.layout.common_dialog_year_picker_layout)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)

        setFullScreenWidth()
        setAtBottom()

        cancelTv.setOnClickListenerWithTrigger {
            dismiss()
        }

        confirmTv.setOnClickListenerWithTrigger {
            mOnDateChooseListener?.let {
                it.onDateChoose(yearPickerView.value, monthPickerView.value)
            }
            dismiss()
        }


        // Each picker's value matches the label it shows: value 1982 maps to years[0], "1982", and
        // value 12 maps to months[11], "12". The listener therefore gets real years and 1-based
        // months.
        var years = arrayOfNulls<String>(101)
        var months = arrayOfNulls<String>(12)


        for (i in 0..100) {
            years[i] = (1982 + i).toString()
        }

        for (i in 0..11) {
            months[i] = (i + 1).toString()
        }


        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so 1 is added to match the picker's range of 1 to 12.
        val month = calendar.get(Calendar.MONTH) + 1



        yearPickerView.displayedValues = years
        monthPickerView.displayedValues = months

        yearPickerView.minValue = 1982
        yearPickerView.maxValue = 2082
        yearPickerView.value = year

        monthPickerView.minValue = 1
        monthPickerView.maxValue = 12
        monthPickerView.value = month

    }

    fun show(year: Int, month: Int) {
        show()

        yearPickerView.value = year
        monthPickerView.value = month
    }

    interface OnDateChooseListener {

        fun onDateChoose(year: Int, month: Int)
    }

    fun setOnDateChooseListener(onDateChooseListener: OnDateChooseListener) {
        this.mOnDateChooseListener = onDateChooseListener
    }

}
