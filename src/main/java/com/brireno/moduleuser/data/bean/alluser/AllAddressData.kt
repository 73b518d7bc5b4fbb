/*
 * Bundles a mutable list of OrgInfoDtoData records with a mutable list of UserDtoData records in
 * one holder.
 */
package com.brireno.moduleuser.data.bean.alluser

data class AllAddressData(
    val orgInfoDto: MutableList<OrgInfoDtoData>,
    val userDto: MutableList<UserDtoData>
)
