/*
 * Groups a user's job info, profile and personnel records; only userJob is reassignable.
 */
package com.brireno.modulebase.beans

data class UserInfo(

	var userJob: PersonInfo,

	val user: User,

	val userPersonnel: List<UserPersonnelData>

)
