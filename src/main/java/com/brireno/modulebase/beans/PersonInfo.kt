package com.brireno.modulebase.beans

/**
 * The user's job record in uc/user/detail (field "userJob").
 */
data class PersonInfo(

    var avatar: String?,

    val email: String?,

    val name: String?,

    val phone: String?,

    val username: String?,

    val positionName: String?,

    val orgPath: String?,

    val orgPathName: String?,

    val cityCompany: List<String>?,

    val organizationId: String?,

    val organizationName: String?,

    val isHz: Boolean,

)
