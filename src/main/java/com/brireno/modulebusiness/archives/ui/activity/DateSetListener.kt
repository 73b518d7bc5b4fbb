/*
 * Turns a date picked in a DatePickerDialog into a yyyy-MM-dd string and hands it to the callback
 * given at construction.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.app.DatePickerDialog
import android.widget.DatePicker

internal class DateSetListener(val block: (String) -> Unit) : DatePickerDialog.OnDateSetListener {


    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based and is shifted by one before zero-padding, so 0 becomes "01";
        // a day of 5 becomes "05".
        val month = (monthOfYear + 1).let {
            val str = if (it < 10) {
                "0$it"
            } else {
                "$it"
            }
            str
        }
        val day = (dayOfMonth).let {
            val str = if (it < 10) {
                "0$it"
            } else {
                "$it"
            }
            str
        }
        val monthAndDay = "$month-$day"
        block.invoke("$year-$monthAndDay")
    }
}
