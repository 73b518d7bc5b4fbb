/*
 * Gives the sticky header text for a row: that item's firstletter, or null for a position outside
 * the list.
 */
package com.brireno.moduleuser.ui.activity.organization

import com.brireno.moduleuser.data.bean.UserPeopleData

internal class FirstLetterProvider(private val list: List<UserPeopleData>) : com.gavin.com.library.listener.GroupListener {

    override fun getGroupName(position: Int): String? {
        return if (list.size > position && position > -1) {
            list[position].firstletter
        } else null
    }
}
