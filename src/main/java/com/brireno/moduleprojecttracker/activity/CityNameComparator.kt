/*
 * Orders CityBean values by a short key built from each orgname: the first two characters of its
 * PinyinInitials result when that has at least two characters, otherwise the whole orgname,
 * compared as strings.
 */
package com.brireno.moduleprojecttracker.activity

import com.brireno.moduleprojecttracker.net.data.CityBean
import app.util.PinyinInitials

internal class CityNameComparator : Comparator<CityBean> {
    override fun compare(o1: CityBean, o2: CityBean): Int {
        return when {
            else -> {
                var n1 = PinyinInitials.getInstance().initials(o1.orgname)
                var s1 = o1.orgname
                if(n1.length > 1) { s1 = n1.substring(0, 2)   }
                // A name with this prefix always gets the key "cq", whatever its initials were.
                if(o1.orgname.startsWith("重庆")) {s1 = "cq"}

                var n2 = PinyinInitials.getInstance().initials(o2.orgname)
                var s2 = o2.orgname
                if(n2.length > 1) { s2 = n2.substring(0, 2)    }
                if(o2.orgname.startsWith("重庆")) {s2 = "cq"}

                compareValues(s1, s2)
            }
        }
    }
}
