/*
 * Holds one official document record as a data class of nullable, mutable fields.
 */
package com.brireno.oneapp.net.data

/**
 * Handler ids and names are each kept in a single String, and key, defaulting to 0, is the only
 * field with a default value.
 */
data class OfficialDocument (
        var drafter: String?,
        var nodevalue: String?,
        var number: String?,
        var unit: String?,
        var subject: String?,
        var drafterid: String?,
        var publishtime: String?,
        var link: String?,
        var handlerids: String?,
        var id: String?,
        var handlernames: String?,
        var status: String?,
        var key : Int = 0
)
