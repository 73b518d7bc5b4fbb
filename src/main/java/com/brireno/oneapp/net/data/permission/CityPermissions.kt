/*
 * Holds four non-null strings for one org entry, used inside DataPermissionF.
 */
package com.brireno.oneapp.net.data.permission

data class CityPermissions(
        val orgCode: String,
        val orgId: String,
        val orgName: String,
        val sourceSystemCode: String
)
