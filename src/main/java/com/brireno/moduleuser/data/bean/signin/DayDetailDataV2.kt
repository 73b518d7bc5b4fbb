/*
 * Holds one entry with optional card-punch fields and leave fields.
 */
package com.brireno.moduleuser.data.bean.signin

/**
 * Only type and mark are required; every other parameter defaults to null.
 */
data class DayDetailDataV2(var type: String, var mark: String, val aweid: String? = null, val aweStatus: String? = null, val cardAddress: String? = null, val cardNbr: String? = null, val cardReason: String? = null, val cardSource: String? = null, val cardTime: String? = null, val cardType: Boolean? = null, val status: Boolean? = null, var leavesName: String? = null, var leavesType: String? = null)
