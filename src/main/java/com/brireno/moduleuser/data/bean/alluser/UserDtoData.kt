/*
 * Carries one user's profile fields as a mutable data class; each property has a default, so it
 * can be built with no arguments.
 */
package com.brireno.moduleuser.data.bean.alluser

/**
 * Only id, nation, sex, sourceCode, orgId and isCheck are non-nullable; positions defaults to an
 * empty list, position to null.
 */
data class UserDtoData(var id: String = "",
                       var name: String? = "",
                       var username: String? = "",
                       var pinyin: String? = "",
                       var avatar: String? = "",
                       var email: String? = "",
                       var phone: String? = "",
                       var rank: String? = "",
                       var nation: String = "",
                       var sex: String = "",
                       var sourceCode: String = "",
                       var orgId: String = "",
                       var positions: List<PositionData>? = listOf<PositionData>(),
                       var position: PositionData? = null,

                       var pathName:String?="",
                       var firstPy:String?="",
                       var isCheck:Boolean=false
)
