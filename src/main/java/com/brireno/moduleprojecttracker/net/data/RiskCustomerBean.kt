/*
 * Describes one customer by name, phone, status, recheck, channel, broker and two dates, all as
 * nullable strings.
 */
package com.brireno.moduleprojecttracker.net.data

data class RiskCustomerBean(
        var name: String?,
        var phone: String?,
        var status: String?,
        var recheck: String?,
        var channel: String?,
        var broker: String?,
        var reportdate: String?,
        var firstsnapdate: String?
)
