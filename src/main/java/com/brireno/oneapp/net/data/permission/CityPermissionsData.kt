/*
 * Same four fields as CityPermissions, except orgCode may be null.
 */
package com.brireno.oneapp.net.data.permission

data class CityPermissionsData(
        val orgCode: String?,
        val orgId: String,
        val orgName: String,
        val sourceSystemCode: String
)
