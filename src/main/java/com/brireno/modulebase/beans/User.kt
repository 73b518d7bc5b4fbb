/*
 * Data class for a user's profile; every field is nullable, and only avatar is reassignable.
 */
package com.brireno.modulebase.beans

data class User(

    var avatar: String?,

	val email: String?,

	 val mail: String?,

	val name: String?,

	val oaId: String?,

	val oldUserId: String?,

	val phone: String?,

	val pinYin: String?,

	val source: String?,

	val sourceCode: String?,

	val userId: String?,

	val username: String?,

)
