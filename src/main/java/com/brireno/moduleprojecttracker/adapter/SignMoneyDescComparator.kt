/*
 * Orders sign notes by descending signmoney by swapping the compareValues arguments, so a null
 * bean sorts last.
 */
package com.brireno.moduleprojecttracker.adapter

import com.brireno.moduleprojecttracker.net.data.SignNotesBean

class SignMoneyDescComparator : Comparator<SignNotesBean> {
    override fun compare(o1: SignNotesBean?, o2: SignNotesBean?): Int {
        return compareValues(o2?.signmoney, o1?.signmoney)
    }
}
