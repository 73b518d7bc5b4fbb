/*
 * Holds one reminder as a lead time in text and a unit that defaults to MINUTE.
 */
package com.brireno.moduleuser.data.bean.schedule

data class RemindBean(
    val fdBeforeTime: String,
    val fdTimeUnit: String = "MINUTE"
)
