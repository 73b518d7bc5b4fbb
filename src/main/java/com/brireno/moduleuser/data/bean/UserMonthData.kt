/*
 * Marks one work date string with separate ifLate and ifLack flags.
 */
package com.brireno.moduleuser.data.bean

data class UserMonthData(
    var ifLate: Boolean,
    var ifLack: Boolean,
    var workDate: String
)
