/*
 * Orders TaskFlow entries by their time, ascending; comparing anything that is not a TaskFlow
 * throws ClassCastException.
 */
package com.brireno.modulecommand.ui.task.fragment

import com.brireno.modulecommand.net.data.task.TaskFlow

class FlowComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T): Int {
        return compareValues((o as TaskFlow).time, (o1 as TaskFlow).time)
    }
}
