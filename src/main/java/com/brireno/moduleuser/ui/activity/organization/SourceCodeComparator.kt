/*
 * Orders UserDtoData by sourceCode, with null values first; the casts allow only UserDtoData
 * elements.
 */
package com.brireno.moduleuser.ui.activity.organization

import com.brireno.moduleuser.data.bean.alluser.UserDtoData

class SourceCodeComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues(
            (o1 as UserDtoData).sourceCode,
            (o2 as UserDtoData).sourceCode
        )
    }
}
