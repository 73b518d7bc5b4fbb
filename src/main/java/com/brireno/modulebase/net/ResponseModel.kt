/*
 * Envelope for each API result: string code, message, status flag, typed body.
 */
package com.brireno.modulebase.net

data class ResponseModel<T>(
        var code: String, // 0000
        var message: String,
        var status: Boolean,
        var body: T
)
