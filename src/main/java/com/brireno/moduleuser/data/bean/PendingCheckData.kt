/*
 * Pairs a fixed title with mutable number and check state; isCheck starts false and type starts
 * null.
 */
package com.brireno.moduleuser.data.bean

data class PendingCheckData(
        val title: String,
        var number: Int?,
        var isCheck: Boolean = false,
        var typeInt: Int?,
        val type:String ?= null)
