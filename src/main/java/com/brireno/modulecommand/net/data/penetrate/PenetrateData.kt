/*
 * Immutable holder that groups a title, header strings, PenetrateItemData rows and ResourcePerson
 * entries.
 */
package com.brireno.modulecommand.net.data.penetrate

import com.brireno.modulecommand.net.data.ResourcePerson

data class PenetrateData(
    val title: String,
    val unint: String,
    val thead: List<String>,
    val tbody: List<PenetrateItemData>,
    val users: List<ResourcePerson>
)
