/*
 * Groups a user's id with their user info, token and permission data.
 */
package com.brireno.oneapp.net.data

import com.brireno.modulebase.beans.UserInfo
import com.brireno.moduleweb.beans.Token
import com.brireno.oneapp.net.data.permission.PermissionData

/**
 * Only userId must be non-null, and id is read-only with a default of 0.
 */
data class OfflineModeBean(
    var userId: String,
    var userInfo: UserInfo?,
    var token: Token?,
    var permissionData: PermissionData?,
    val id: Int = 0
)
