package com.brireno.modulebusiness.archives.ui.activity

import android.view.View
import android.widget.TextView
import c.b.a.i.d_2

internal class OptionSelectListener(val view: TextView, val list: ArrayList<String>) : d_2 {
    override fun a(options1: Int, options2: Int, options3: Int, v: View?) {
        // Only the first column index is used. It indexes the same list the picker showed.
        view.text = list[options1]
    }
}
