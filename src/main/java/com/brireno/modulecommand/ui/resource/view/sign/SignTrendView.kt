/*
 * Resource view for the view_sign_trend layout, whose id goes to the ResourceView base through
 * getLayoutID. It keeps two private lists that start empty: nested groups of people and IndexData
 * entries.
 */
package com.brireno.modulecommand.ui.resource.view.sign

import android.content.Context
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.net.data.completion.IndexData
import com.brireno.modulecommand.ui.resource.view.ResourceView

class SignTrendView(context: Context) : ResourceView(context) {
    override fun getLayoutID(): Int {
        return R.layout.view_sign_trend
    }

    private val users: MutableList<MutableList<ResourcePerson>> = mutableListOf()
    private val progressAdapter: MutableList<IndexData> = mutableListOf()
}
