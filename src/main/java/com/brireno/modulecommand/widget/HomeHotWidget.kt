/*
 * Inflates layout_home_hot_widget at construction and adds its root as the only child of this
 * LinearLayout.
 */
package com.brireno.modulecommand.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.module.command.LayoutIds

class HomeHotWidget(context: Context) : LinearLayout(context) {
     init {
        addView(
            LayoutInflater.from(context).inflate(
                LayoutIds.layout_home_hot_widget,
                this,
                false
            )
        )
    }




}
