/*
 * A resource view whose only behaviour is to hand the shared basic resource layout to its base
 * class.
 */
package com.brireno.modulecommand.ui.resource.view.cost

import android.content.Context
import com.brireno.modulecommand.R
import com.brireno.modulecommand.ui.resource.view.ResourceView

class OutlineView(context: Context) : ResourceView(context) {

    override fun getLayoutID(): Int {
        return R.layout.fragment_resource_basic
    }

}
