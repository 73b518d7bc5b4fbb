/*
 * Orders OrgInfoDtoData by its sort field, with null first; the casts allow only OrgInfoDtoData
 * elements.
 */
package com.brireno.moduleuser.ui.activity.organization

import com.brireno.moduleuser.data.bean.alluser.OrgInfoDtoData

class SortComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as OrgInfoDtoData).sort,
            (o2 as OrgInfoDtoData).sort
        )
    }
}
