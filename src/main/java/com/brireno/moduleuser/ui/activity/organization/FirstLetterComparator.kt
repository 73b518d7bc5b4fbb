/*
 * Orders UserPeopleData items by firstletter using compareValues, so a null letter sorts before
 * any letter.
 */
package com.brireno.moduleuser.ui.activity.organization

import com.brireno.moduleuser.data.bean.UserPeopleData

import java.util.Comparator

internal class FirstLetterComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as UserPeopleData).firstletter, (o2 as UserPeopleData).firstletter)
    }
}
