/*
 * Immutable holder of five nullable settlement values, each assigned once from its constructor
 * argument.
 */
package com.brireno.oneapp.net.data.sign

class FrozenData(enable: Boolean?, settleDate: Int?, settleTime: String?, advanceDays: Int?, msg: String?) {
    val enable: Boolean?
    val settleDate: Int?
    val settleTime: String?
    val advanceDays: Int?
    val msg: String?

    init {
        // No defaults or checks apply, so null arguments stay null.
        this.enable = enable
        this.settleDate = settleDate
        this.settleTime = settleTime
        this.advanceDays = advanceDays
        this.msg = msg
    }
}
