/*
 * Sort selector that returns a ProjectBean's level, so a level "1" parent sorts before level "2"
 * items that share its projcode.
 */
package com.brireno.moduleprojecttracker.activity

import com.brireno.moduleprojecttracker.net.data.ProjectBean

internal object ProjectLevelSelector : (ProjectBean) -> Comparable<*>? {
    override fun invoke(p1: ProjectBean): Comparable<*>? {
        return p1.level
    }
}
