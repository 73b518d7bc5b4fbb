/*
 * Shared result codes: strings for body-level results, integers handed to failure handlers.
 */
package com.brireno.modulebase.net

object ApiCode {
    /**
     * A string, matching the string code field of ResponseModel.
     */
    const val SUCCESS = "0000"
    const val ERROR = "error"
    const val UNKNOWN = -100
    const val UNAUTHORIZED = 401
    const val FORBIDDEN = 403
    const val NOT_FOUND = 404
    const val REQUEST_TIMEOUT = 408
    const val INTERNAL_SERVER_ERROR = 500
    const val BAD_GATEWAY = 502
    const val SERVICE_UNAVAILABLE = 503
    const val GATEWAY_TIMEOUT = 504
}
