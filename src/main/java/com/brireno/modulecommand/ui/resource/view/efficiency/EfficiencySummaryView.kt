/*
 * A resource view that only hands the shared basic resource layout to its base class.
 */
package com.brireno.modulecommand.ui.resource.view.efficiency

import android.content.Context
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.resource.view.ResourceView

class EfficiencySummaryView(context: Context) : ResourceView(context) {

override fun getLayoutID(): Int {
    return R.layout.fragment_resource_basic
}

}
