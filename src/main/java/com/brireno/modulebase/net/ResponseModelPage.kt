/*
 * One page of a paged list: position, page count, size, total, nullable records.
 */
package com.brireno.modulebase.net

import java.util.ArrayList

data class ResponseModelPage<T>(
        var current: Int,
        var pages: Int,
        var size: Int,
        var total: Int,
        var records: ArrayList<T>?
)
