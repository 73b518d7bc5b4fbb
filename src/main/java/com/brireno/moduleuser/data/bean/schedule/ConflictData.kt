/*
 * Immutable record pairing an id, name and type with a conflict flag.
 */
package com.brireno.moduleuser.data.bean.schedule

data class ConflictData(
        val id: String,
        val name: String,
        val ifConflict: Boolean,
        val type: String,
)
