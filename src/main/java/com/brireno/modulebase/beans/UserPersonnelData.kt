/*
 * Holds one personnel record; indexId, grade and positionName are non-null, the other three
 * nullable.
 */
package com.brireno.modulebase.beans

data class UserPersonnelData(
	val postionDirectionCode: String?,

	val businessUnit: String?,

	val indexId: String,

	val grade: String,

	val selfPositionId: String?,

	val positionName: String,

)
