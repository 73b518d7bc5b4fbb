/*
 * A ResourceView subtype whose only override, getLayoutID, gives the base the view_preview_signing
 * layout resource.
 */
package com.brireno.modulecommand.ui.resource.view.preview

import android.content.Context

import com.brireno.modulecommand.R

import com.brireno.modulecommand.ui.resource.view.ResourceView

class PreviewSigningView(context: Context) : ResourceView(context) {

    override fun getLayoutID(): Int {
        return R.layout.view_preview_signing

    }

}
