/*
 * Wraps PinyinInitials in one process-wide instance; toFirstLetter builds on getFirstPy, and
 * getFirstPy returns an empty string for a null or empty name without calling PinyinInitials.
 */
package com.brireno.moduleuser.until

import app.util.PinyinInitials
import java.util.Locale

/**
 * Pinyin lookups for contact names: the initials a search matches ("张三" gives "zs") and the
 * upper-case letter a list sorts and groups under ("#" when the name starts with no letter).
 */
class PinyinHelper private constructor() {

    fun getFirstPy(name: String?): String {
        if (name.isNullOrEmpty()) return ""
        return PinyinInitials.getInstance().initials(name)
    }

    /**
     * Only the first character after trimming is converted, so a null or blank name, or an initial
     * outside A to Z, gives "#".
     */
    fun toFirstLetter(name: String?): String {
        val first = getFirstPy(name?.trim()?.take(1)).uppercase(Locale.getDefault())
        return if (first.isNotEmpty() && first[0] in 'A'..'Z') first else "#"
    }

    companion object {
        private val instance = PinyinHelper()

        fun getInstance(): PinyinHelper {
            return instance
        }
    }
}
