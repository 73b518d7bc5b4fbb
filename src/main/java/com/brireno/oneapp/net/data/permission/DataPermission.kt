/*
 * Holds one project's code, name and source code plus a Long id.
 */
package com.brireno.oneapp.net.data.permission

data class DataPermission(
        val projectCode: String,
        val projectName: String,
        val id: Long,
        val sourceCode: String
)
