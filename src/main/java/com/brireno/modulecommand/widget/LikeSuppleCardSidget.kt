/*
 * A CardView that, on construction, inflates layout_like_supple_card and attaches its root as a
 * child. initView looks up the title, progress chart and number and unit text views. They are kept
 * only as local variables, so no other method reaches them.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.module.command.LayoutIds
import app.module.command.ViewIds
import com.brireno.modulecommand.chart.ProgressChart

class LikeSuppleCardSidget(context: Context) : CardView(context) {
    init {
        initView()
    }

    private fun initView() {
        // attachToRoot is false, so the view is added explicitly by addView at the end of
        // initView.
        val view =
            LayoutInflater.from(context).inflate(LayoutIds.layout_like_supple_card, this, false)
        val titleImg = view.findViewById<ImageView>(ViewIds.title_img)
        val title= view.findViewById<TextView>(ViewIds.title)
        // The generic type forces a cast to ProgressChart, so a different view class under
        // progress_view in the layout throws ClassCastException.
        val chart = view.findViewById<ProgressChart>(ViewIds.progress_view)
        val progressTitle = view.findViewById<TextView>(ViewIds.progress_title)
        val progressTv = view.findViewById<TextView>(ViewIds.progress_tv)
        //第一个
        val leftNumberFirst = view.findViewById<TextView>(ViewIds.left_first)
        //第二个
        val leftNumberSecond = view.findViewById<TextView>(ViewIds.left_second)

        val trueNumber = view.findViewById<TextView>(ViewIds.true_number)
        val targetNumber = view.findViewById<TextView>(ViewIds.target_number)
        val trueNumberUnit = view.findViewById<TextView>(ViewIds.true_number_unit)
        val targetNumberUnit = view.findViewById<TextView>(ViewIds.target_number_unit)

        val rightNumberFirst = view.findViewById<TextView>(ViewIds.right_first)
        val rightNumberSecond = view.findViewById<TextView>(ViewIds.right_second)

        //第一个
        val allNumber = view.findViewById<TextView>(ViewIds.all_number)
        //第二个
        val noPayNumber = view.findViewById<TextView>(ViewIds.no_pay_number)
        val noPayNumberUnit = view.findViewById<TextView>(ViewIds.no_pay_number_unit)

        val allNumberUnit = view.findViewById<TextView>(ViewIds.all_number_unit)



        // The view is attached after every lookup, but the lookups search the inflated view
        // directly, so they do not depend on it being attached first.
        addView(view)
    }


}
