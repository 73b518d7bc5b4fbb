/*
 * Uses the shared view_pie_normal layout, and all other behavior comes unchanged from
 * ResourceView.
 */
package com.brireno.modulecommand.ui.resource.view.supply

import android.content.Context
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.resource.view.ResourceView

class SupplyCityView(context: Context) : ResourceView(context) {
    override fun getLayoutID(): Int {
        return R.layout.view_pie_normal
    }
}
