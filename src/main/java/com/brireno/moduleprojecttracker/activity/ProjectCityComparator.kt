/*
 * Orders cities by the first two pinyin initials of orgname, using the whole name when fewer than
 * two initials come back.
 */
package com.brireno.moduleprojecttracker.activity

import com.brireno.moduleprojecttracker.net.data.CityBean

import app.util.PinyinInitials

class ProjectCityComparator : Comparator<CityBean> {
    override fun compare(o1: CityBean, o2: CityBean): Int {
        var o1Pinyin = PinyinInitials.getInstance().initials(o1.orgname)
        var a1: String = o1.orgname
        if (o1Pinyin.length > 1) {
            a1 = o1Pinyin.substring(0, 2)
        }
        // The "cq" key overrides whatever initials were computed for these names.
        if (o1.orgname.startsWith("重庆")) {
            a1 = "cq"
        }

        var o2Pinyin = PinyinInitials.getInstance().initials(o2.orgname)
        var a2: String = o2.orgname
        if (o2Pinyin.length > 1) {
            a2 = o2Pinyin.substring(0, 2)
        }
        if (o2.orgname.startsWith("重庆")) {
            a2 = "cq"
        }

        // compareValues orders the two keys as plain strings.
        return compareValues(a1, a2)
    }
}
