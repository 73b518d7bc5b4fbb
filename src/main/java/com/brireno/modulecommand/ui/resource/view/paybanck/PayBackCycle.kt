/*
 * A ResourceView subtype whose only override, getLayoutID, gives the base the view_pay_back_cycle
 * layout resource.
 */
package com.brireno.modulecommand.ui.resource.view.paybanck

import android.content.Context

import com.brireno.modulecommand.R

import com.brireno.modulecommand.ui.resource.view.ResourceView

class PayBackCycle(context: Context) : ResourceView(context) {

    override fun getLayoutID(): Int {
        return R.layout.view_pay_back_cycle

    }

}
