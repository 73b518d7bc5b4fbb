/*
 * Pairs a mutable name with a mutable id; generated equality compares both fields.
 */
package com.brireno.moduleuser.data.bean

data class UserDepartmentsData(
    var name:String,
    var id:String
)
