/*
 * Holds all-nullable leave fields, pairing leaveType and leaveInterval each with a name field.
 */
package com.brireno.moduleuser.data.bean.signin

data class LeavesData(
        val aweId: String?,
        val aweStatus: String?,
        val leaveType: String?,
        val leaveTypeName: String?,
        val leaveInterval: String?,
        val leaveIntervalName: String?
)
