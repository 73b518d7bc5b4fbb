/*
 * On a picker selection, copies the list item at the first option index into the TextView; the
 * other two indexes are ignored.
 */
package com.brireno.modulebusiness.archives.ui.activity

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

internal class OptionSelectListener(val view: TextView, val list: ArrayList<String>) : OnOptionsSelectListener {
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        view.text = list[options1]
    }
}
