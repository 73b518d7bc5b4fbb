/*
 * Top-level holder: resource strings, a DataPermissionF and CityPermissionsData list, all
 * nullable.
 */
package com.brireno.oneapp.net.data.permission

data class PermissionData(
        val authResources: List<String>?,
        val dataPermission: DataPermissionF?,
        val cityPermissions: List<CityPermissionsData>?
)
