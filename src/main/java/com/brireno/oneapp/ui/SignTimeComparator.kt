/*
 * Sorts DeviceData items by signTime in descending order, by swapping the compareValues arguments.
 */
package com.brireno.oneapp.ui

import com.brireno.moduleuser.data.bean.signin.DeviceData

class SignTimeComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as DeviceData).signTime, (o1 as DeviceData).signTime)
    }
}
