/*
 * Wraps a single mutable Int total in its own data class.
 */
package com.brireno.oneapp.net.data

data class WarningSummary(
    var total: Int
)
