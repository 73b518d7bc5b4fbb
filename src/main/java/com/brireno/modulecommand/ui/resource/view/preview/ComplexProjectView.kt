/*
 * A ResourceView subtype whose only override, getLayoutID, gives the base the shared
 * view_resource_container layout resource.
 */
package com.brireno.modulecommand.ui.resource.view.preview

import android.content.Context

import com.brireno.modulecommand.R

import com.brireno.modulecommand.ui.resource.view.ResourceView

class ComplexProjectView(context: Context) : ResourceView(context) {

    override fun getLayoutID(): Int {
        return R.layout.view_resource_container

    }

}
