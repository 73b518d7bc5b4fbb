/*
 * Holds project investment payback figures; each field may be null, and the payback period is kept
 * as text.
 */
package com.brireno.moduleprojecttracker.net.data

data class ComplexTaskBean(
        val beforePayback: Double?,//回笼前净投资（万元）
        val afterPayback: Double?,//回笼资金（万元）
        val paybackPeriod: String?,//回笼期（月）
        val paybackRate: Double?//项目投资资金回笼率
)
