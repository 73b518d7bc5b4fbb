/*
 * Carries a response's code, message and success status as mutable properties.
 */
package com.brireno.modulebase.net

data class ResponseModelUnit(var code: String,
                             var message: String,
                             var status: Boolean)
