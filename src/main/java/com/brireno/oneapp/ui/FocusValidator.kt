/*
 * Checks an EditText's length against min and max when it loses focus: a length outside that range
 * shows the message as the layout's error, and an in-range blur or any gain of focus clears it.
 * With min 6 and max 16, five characters set the error and sixteen clear it.
 */
package com.brireno.oneapp.ui

import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

class FocusValidator(private val min: Int,
                     private val max: Int,
                     private val editText: EditText,
                     private val layout: TextInputLayout,
                     private val message: String) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus){
            val len = editText.editableText.length
            if (min > len || max < len) {
                layout.run {
                    error = message
                    isErrorEnabled = true
                }

            } else {
                layout.run {
                    isErrorEnabled = false
                }
            }
        }else{
            layout.run {
                isErrorEnabled = false
            }
        }

    }
}
