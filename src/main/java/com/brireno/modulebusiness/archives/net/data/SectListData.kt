/*
 * Describes a tree node whose childrenSect holds nested nodes of the same type; isCheck is its
 * only mutable field.
 */
package com.brireno.modulebusiness.archives.net.data

/**
 * Data class equality and hashCode walk childrenSect recursively through the whole subtree.
 */
data class SectListData(
    val id: String,
    val name: String,
    val sort: Double?,
    val code: String,
    val city: String?,
    val fullName: String?,
    val parent_erms_sect_id: String?,
    val level: String?,
    val folder_id: String?,
    val childrenSect: ArrayList<SectListData>?,
    var isCheck: Boolean = false
)
