/*
 * Sort selector that returns a ProjectBean's projcode, used as the primary key when city project
 * lists are sorted.
 */
package com.brireno.moduleprojecttracker.activity

import com.brireno.moduleprojecttracker.net.data.ProjectBean

internal object ProjectCodeSelector : (ProjectBean) -> Comparable<*>? {
    override fun invoke(p1: ProjectBean): Comparable<*>? {
        return p1.projcode
    }
}
