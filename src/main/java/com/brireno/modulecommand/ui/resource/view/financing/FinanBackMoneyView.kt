/*
 * A resource view that inflates the basic resource layout and keeps empty project and title lists.
 * As a pager listener, it hands the users of each selected page to setResourceUsers.
 */
package com.brireno.modulecommand.ui.resource.view.financing

import android.content.Context
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.ProjectData
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.ui.resource.view.ResourceView
import com.brireno.modulecommand.widget.PagerWidget

class FinanBackMoneyView(context: Context) : ResourceView(context), PagerWidget.PageSelectListener {

    private val projects = mutableListOf<ProjectData>()
    private val titles = mutableListOf<String>()

    /**
     * The page index is not used; only the user list matters.
     */
    override fun onPageSelected(user: List<ResourcePerson>, index: Int) {
        setResourceUsers(user)
    }

    override fun getLayoutID(): Int {
        return R.layout.fragment_resource_basic
    }

}
