/*
 * Groups two lists, DataPermission and CityPermissions; either may be null.
 */
package com.brireno.oneapp.net.data.permission

data class DataPermissionF(
        val proPermissions: List<DataPermission>?,
        val cityPermissions: List<CityPermissions>?
)
