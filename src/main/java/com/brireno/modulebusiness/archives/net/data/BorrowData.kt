package com.brireno.modulebusiness.archives.net.data

/**
 * Equality and hashCode include the mutable archTableName and showButton, so changing either
 * alters equality and moves an instance already stored in hashed collections.
 */
data class BorrowData(
    val id: String,
    val brrowId: String,
    val parentBorrowId: String?,
    val archiveId: String,
    val number: String?,
    var archTableName: String?,
    val carrier: String?,
    val sectId: String,
    val sectName: String,
    val archTypeId: String,
    val archTypeName: String,
    val name: String,
    val brrowe: String?,
    val brrows: String?,
    val brrowPurpose: String,
    val brrowDay: String?,
    val brrowNum: String?,
    val startUseTime: String?,
    val returnTime: String?,
    val actualReturnTime: String?,
    val brrowReason: String,
    val borrower: String,
    val ifRenew: String,
    val borrowStatus: String?,
    var showButton: Boolean = false
)
