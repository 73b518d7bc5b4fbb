/*
 * Inflates a card layout with a headline and two labelled figures and adds it as this view's only
 * child. initView runs from init, so the layout is attached once the constructor returns. The
 * views it looks up are held in local variables, so they cannot be reached after initView ends.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.brireno.modulecommand.R

class TwoItemWidget(context: Context) : LinearLayout(context) {
    init {
        initView()
    }


    /**
     * Each call inflates and adds another copy of the layout, because nothing removes the previous
     * one.
     */
    fun initView() {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.module_command_layout_two_item, this, false)

        val title = view.findViewById<TextView>(R.id.title)
        val rate = view.findViewById<TextView>(R.id.rate)
        val unit = view.findViewById<TextView>(R.id.unit)

        val income = view.findViewById<TextView>(R.id.first_text)
        val incomeValue = view.findViewById<TextView>(R.id.first_content)
        val incomeUnit = view.findViewById<TextView>(R.id.first_unit)

        val consume = view.findViewById<TextView>(R.id.second)
        val consumeValue = view.findViewById<TextView>(R.id.second_content)
        val consumeUnit = view.findViewById<TextView>(R.id.second_unit)

        val incomeLayout = view.findViewById<RelativeLayout>(R.id.first_ll)
        val consumeLayout = view.findViewById<RelativeLayout>(R.id.second_ll)

        addView(view)
    }
}
