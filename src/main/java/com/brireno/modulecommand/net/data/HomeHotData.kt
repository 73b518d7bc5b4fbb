/*
 * A plain class, not a data class, so it has no generated equals, hashCode or toString; its eight
 * sums and rates are nullable, while the four identifying fields are mutable and non-null.
 */
package com.brireno.modulecommand.net.data

class  HomeHotData(
    val cySignSum:Double?,
    val cyPlanRate:Double?,
    val cmSignSum:Double?,
    val cdNewSubscribeSum:Double?,
    val adHaveSubNotSignSum:Double?,
    val qyhCyRetMoneySum:Double?,
    val qyhCyRetMoneyRate:Double?,
    val qyhCmRetMoneySum:Double?,
    var orgId:String,
    var userId: String,
    var resourceCode: String,
    var keyId:Int
)
