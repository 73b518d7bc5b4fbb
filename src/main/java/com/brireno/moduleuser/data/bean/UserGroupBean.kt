/*
 * Holds one group's id, name, face URL and introduction as mutable values.
 */
package com.brireno.moduleuser.data.bean

data class UserGroupBean(
    var groupId: String,
    var name: String,
    var faceUrl: String,
    var introduction: String
)
