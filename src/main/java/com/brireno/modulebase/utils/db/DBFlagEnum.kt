/*
 * Lists database flags, each pairing a display name with its stored code.
 */
package com.brireno.modulebase.utils.db

enum class DBFlagEnum(val flagName: String,val flagCode:String) {

    //档案搜索
    SearchFlag("档案搜索","search_archives")

}
