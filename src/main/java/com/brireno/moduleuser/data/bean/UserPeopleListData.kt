package com.brireno.moduleuser.data.bean

/**
 *  choose people list data
 */
data class UserPeopleListData(var orgs : MutableList<UserOrgsData> ,var users : MutableList<UserPeopleData> )
