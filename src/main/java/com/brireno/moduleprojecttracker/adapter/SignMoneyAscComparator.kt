/*
 * Orders sign notes by ascending signmoney through compareValues, so a null bean sorts first.
 */
package com.brireno.moduleprojecttracker.adapter

import com.brireno.moduleprojecttracker.net.data.SignNotesBean

class SignMoneyAscComparator : Comparator<SignNotesBean> {
    override fun compare(o1: SignNotesBean?, o2: SignNotesBean?): Int {
        return compareValues(o1?.signmoney, o2?.signmoney)
    }
}
