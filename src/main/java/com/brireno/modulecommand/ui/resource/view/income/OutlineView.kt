/*
 * A resource view that only supplies the shared view_resource layout and adds no content of its
 * own.
 */
package com.brireno.modulecommand.ui.resource.view.income

import android.content.Context
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.resource.view.ResourceView

class OutlineView : ResourceView {

    constructor(context: Context) : super(context)

    override fun getLayoutID() = R.layout.view_resource

}
