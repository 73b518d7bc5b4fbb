/*
 * Orders task flow entries by time, earliest first; a null entry or a null time sorts before any
 * set time.
 */
package com.brireno.modulecommand.ui.task.fragment

import com.brireno.modulecommand.net.data.task.TaskFlow

class TaskFlowTimeComparator : Comparator<TaskFlow> {
    override fun compare(o1: TaskFlow?, o2: TaskFlow?): Int {
        return compareValues(o1?.time, o2?.time)
    }
}
