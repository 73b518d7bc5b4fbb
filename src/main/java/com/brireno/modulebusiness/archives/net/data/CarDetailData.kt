/*
 * Holds one record's fields, mostly nullable, with ifInbound defaulting to the string "0" and
 * three mutable flags defaulting to false.
 */
package com.brireno.modulebusiness.archives.net.data

/**
 * As a data class, equality and hashCode include the var flags, so toggling ifCheck or ifDelete
 * changes the hash.
 */
data class CarDetailData(
    val id: String,
    val formId: String?,
    val archiveId: String?,
    val number: String?,
    val sectId: String?,
    val sectName: String?,
    val archTypeId: String?,
    val archTypeName: String?,
    val archTableName: String?,
    val name: String?,
    val carrier: String?,
    val entitynum: Int?,
    val ifInbound: String? = "0",
    var ifCheck: Boolean = false,
    var ifDelete: Boolean = false,
    var isBorrowCar: Boolean? = false
)
