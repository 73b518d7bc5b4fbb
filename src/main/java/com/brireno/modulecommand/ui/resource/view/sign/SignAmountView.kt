/*
 * Pie-layout resource view that also listens to a PagerWidget. Whenever a page is selected, that
 * page's people are passed to setResourceUsers from the base class.
 */
package com.brireno.modulecommand.ui.resource.view.sign

import android.content.Context
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.net.data.completion.IndexData
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.PagerWidget

class SignAmountView(context: Context) : ResourceView(context), PagerWidget.PageSelectListener {
    override fun onPageSelected(user: List<ResourcePerson>, position: Int) {
        setResourceUsers(user)
    }

    override fun getLayoutID(): Int {
        return R.layout.view_pie_normal
    }

    /**
     * Both lists start empty and are private, so only this class can fill them.
     */
    private val users: MutableList<MutableList<ResourcePerson>> = mutableListOf()
    private val progressAdapter: MutableList<IndexData> = mutableListOf()
}
