/*
 * A resource view with the shared layout that also holds a fixed, ordered list of BigDataEndpoint
 * entries.
 */
package com.brireno.modulecommand.ui.resource.view.money

import android.content.Context
import com.brireno.modulecommand.R
import app.bigdata.BigDataEndpoint
import com.brireno.modulecommand.ui.resource.view.ResourceView

class MoneyOutlineView : ResourceView {
    /**
     * The list has five positions, and MoneyCapital fills both the third and the fourth.
     */
    private val endpoints = mutableListOf(BigDataEndpoint.MoneyPayback,
            BigDataEndpoint.MoneyFinancing,
            BigDataEndpoint.MoneyCapital,
            BigDataEndpoint.MoneyCapital,
            BigDataEndpoint.MoneyCost
    )

    constructor(context: Context) : super(context)

    override fun getLayoutID() = R.layout.view_resource
}
