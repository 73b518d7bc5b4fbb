/*
 * Data class of an id and type, compared by value.
 */
package com.brireno.moduleuser.data.bean.schedule

data class SubmitPeopleBean(val id: String, val type: String)
