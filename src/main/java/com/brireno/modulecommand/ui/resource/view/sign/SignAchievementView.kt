/*
 * Resource view that returns view_sign_achievement from getLayoutID and holds three lists that
 * start empty. The lists are public, so code outside this class can fill them.
 */
package com.brireno.modulecommand.ui.resource.view.sign

import android.content.Context
import com.brireno.modulecommand.R
import com.brireno.modulecommand.net.data.ResourcePerson
import com.brireno.modulecommand.net.data.completion.IndexData
import com.brireno.modulecommand.ui.resource.view.ResourceView

class SignAchievementView(context: Context) : ResourceView(context) {
    override fun getLayoutID(): Int {
        return R.layout.view_sign_achievement
    }

    /**
     * Each inner list holds one group of people.
     */
    val users: MutableList<MutableList<ResourcePerson>> = mutableListOf()
    val progressAdapter: MutableList<Any> = mutableListOf()
    val progressListData: MutableList<IndexData> = mutableListOf()
}
