/*
 * Builds the lowercase first letters of a string, one per character, using the Pinyin library's
 * toPinyin. A single shared instance is reached through getInstance, because the constructor is
 * private. An empty string gives an empty result.
 */
package app.util

import java.util.Locale

public class PinyinInitials private constructor() {

    fun initials(chs: String): String {
        var r = ""
        for (i in 0 until chs.length) {
            val arr = com.github.promeg.pinyinhelper.Pinyin.toPinyin(chs[i].toString(), "")
            // Only the first character of each character's pinyin is kept.
            r += arr.subSequence(0, 1)
        }
        return r.lowercase(Locale.getDefault())
    }

    companion object {
        private val instance = PinyinInitials()

        fun getInstance(): PinyinInitials {
            return instance
        }
    }
}
